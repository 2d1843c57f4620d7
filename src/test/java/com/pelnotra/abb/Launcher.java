package com.pelnotra.abb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelnotra.abb.player.MainActivity;

import com.pelnotra.standin.ServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the host would (README: mvn -q test -Dtest=Launcher) and prints what the
 * main screen shows; the screenshot goes to target/main-screen.png. The app talks to the
 * services' stand-in, started here, unless -Dservice.url points it elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        // A null server later means the address came from the property, so this method owns no
        // server to stop.
        ServiceStandIn server = System.getProperty("service.url") == null ? ServiceStandIn.start(0) : null;
        String serviceUrl = server != null ? server.baseUrl() : System.getProperty("service.url");
        MainActivity main = AppRunner.start(serviceUrl, MainActivity.class);
        // The menu fills only after the app's startup work, so the wait ends once the list has any
        // row; returning null keeps it polling.
        AppRunner.waitFor(() -> AppRunner.rows(main.findViewById(R.id.menu_list)).isEmpty() ? null : true);
        System.out.println("Title: " + main.getTitle() + (AppState.getInstance().offlineMode ? " (offline)" : ""));
        System.out.println("Menu: " + AppRunner.rows(main.findViewById(R.id.menu_list)));
        System.out.println("Rows:");
        for (String row : AppRunner.rows(main.findViewById(R.id.recyclerView)))
            System.out.println("  " + row);
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and the native graphics mode set on the
        // class is what lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
        if (server != null) server.stop();
    }
}
