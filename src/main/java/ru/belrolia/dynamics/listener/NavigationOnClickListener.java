/*
 * On each click, creates a new instance of the given BaseEvent subclass by reflection and posts
 * it. The class must have an accessible no-argument constructor.
 */
package ru.belrolia.dynamics.listener;

import android.view.View;

import ru.belrolia.dynamics.events.BaseEvent;

public class NavigationOnClickListener<T extends BaseEvent> implements View.OnClickListener {

	private final Class<T> typeParameterClass;

    public NavigationOnClickListener( Class<T> type )
    {
        this.typeParameterClass = type;
    }


	@Override
	public void onClick(View v) {

        BaseEvent baseEvent = null;
        try {
            baseEvent = typeParameterClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Reflection errors are only printed, so a class that cannot be instantiated makes the
        // click do nothing.
        if (baseEvent != null ) {
            baseEvent.post();
        }
	}

}
