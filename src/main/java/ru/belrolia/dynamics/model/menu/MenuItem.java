/*
 * Immutable menu row: id is what MenuHolderOnItemClickListener posts in MenuSelected, type is
 * returned as given, and the two res fields hold a title and an icon resource id.
 */
package ru.belrolia.dynamics.model.menu;

public class MenuItem implements IMenuItem {

    private final int id;
    private final int type;
    private final int resTitleId;
    private final int resIconId;

    public MenuItem(int id, int type, int resTitleId, int resIconId) {
        this.id = id;
        this.type = type;
        this.resTitleId = resTitleId;
        this.resIconId = resIconId;
    }

    public int getId() {
        return id;
    }

    @Override
    public int getType() {
        return type;
    }

    public int getResTitleId() {
        return resTitleId;
    }

    public int getResIconId() {
        return resIconId;
    }
}
