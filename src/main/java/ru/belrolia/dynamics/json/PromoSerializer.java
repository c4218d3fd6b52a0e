/*
 * Ties the droidparts JSONSerializer to the Promo class, so JSON is converted using that type.
 */
package ru.belrolia.dynamics.json;

import android.content.Context;

import org.droidparts.persist.serializer.JSONSerializer;

import ru.belrolia.dynamics.model.Promo;

public class PromoSerializer extends JSONSerializer<Promo>{
	
	public PromoSerializer(Context context) {
		super(Promo.class, context);
	}

}
