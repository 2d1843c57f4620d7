// Stand-in for Retrofit's @GET annotation under the short name the app uses; read at run time by the API proxy.
package j.p;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface e_2 {
    String value() default "";
}
