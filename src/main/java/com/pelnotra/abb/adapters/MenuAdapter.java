package com.pelnotra.abb.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.abb.api.model.config.MenuData;

import java.util.ArrayList;

/**
 * The left drawer's menu; a tap hands the item and its position to the listener.
 */
public class MenuAdapter extends RecyclerView.g_2<MenuAdapter.MenuViewHolder> {
    private final ArrayList<MenuData.MenuItemData> items = new ArrayList<>();
    private final Activity activity;
    private OnItemClickListener listener;

    public MenuAdapter(Activity activity) {
        this.activity = activity;
    }

    public void addItem(MenuData.MenuItemData item) {
        items.add(item);
        d();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int a() {
        return items.size();
    }

    @Override
    public MenuViewHolder b(ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void b(MenuViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).title);
    }

    class MenuViewHolder extends RecyclerView.d0 {
        MenuViewHolder(View view) {
            super(view);
            view.setOnClickListener(v -> {
                if (listener != null)
                    listener.onItemClick(items.get(f()), f());
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(MenuData.MenuItemData item, int position);
    }
}
