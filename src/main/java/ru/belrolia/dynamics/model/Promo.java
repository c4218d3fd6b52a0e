/*
 * Promo line read from JSON and stored in table promolines; promoId maps to column promoid.
 */
package ru.belrolia.dynamics.model;

import java.util.List;

import org.droidparts.annotation.serialize.JSON;
import org.droidparts.annotation.sql.Column;
import org.droidparts.annotation.sql.Table;
import org.droidparts.model.Entity;
import org.droidparts.model.Model;

@Table(name = "promolines")
public class Promo extends Entity {

    @JSON(optional = true)
    @Column(name = "promoid", nullable = true)
    public Integer promoId;

    @JSON(optional = true)
    @Column(nullable = true)
    public String name;

    @JSON(optional = true)
    @Column(nullable = true)
    public String label;

    @JSON(optional = true)
    public List<Subscription> subscriptions;

    /**
     * Each entry holds one optional subsid.
     */
    public static class Subscription extends Model {

        @JSON(optional = true)
        public Integer subsid;
    }
}
