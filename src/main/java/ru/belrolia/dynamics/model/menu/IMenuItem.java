/*
 * Menu row exposing only an int type code.
 */
package ru.belrolia.dynamics.model.menu;

public interface IMenuItem {

    int getType();
}
