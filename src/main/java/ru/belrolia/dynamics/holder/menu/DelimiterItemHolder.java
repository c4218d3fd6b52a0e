/*
 * Holds a menu separator row; it binds no data and keeps no state beyond its view.
 */
package ru.belrolia.dynamics.holder.menu;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class DelimiterItemHolder extends RecyclerView.ViewHolder {
    public DelimiterItemHolder(@NonNull View itemView) {
        super(itemView);
    }
}
