/*
 * Ties the droidparts JSONSerializer to Article, so JSON is read into and written from that class.
 */
package ru.belrolia.dynamics.json;

import android.content.Context;

import org.droidparts.persist.serializer.JSONSerializer;

import ru.belrolia.dynamics.model.Article;

public class EntrySerializer extends JSONSerializer<Article> {

	public EntrySerializer(Context context) {
		super(Article.class, context);
	}

}
