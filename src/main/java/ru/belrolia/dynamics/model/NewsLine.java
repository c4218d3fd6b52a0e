/*
 * droidparts entity for table newslines with three nullable columns; boxed types let each hold
 * null.
 */
package ru.belrolia.dynamics.model;

import org.droidparts.annotation.sql.Column;
import org.droidparts.annotation.sql.Table;
import org.droidparts.model.Entity;

@Table(name = "newslines")
public class NewsLine extends Entity {

    @Column(nullable = true)
    public Integer artid;

    @Column(nullable = true)
    public String name;

    @Column(nullable = true)
    public Boolean hasNewPush;
}
