/*
 * Empty abstract subclass of BaseRiaActivity, inheriting its fragment and EventBus handling.
 */
package ru.belrolia.dynamics.activity;

import ru.belrolia.dynamics.BaseRiaActivity;

public abstract class BaseActivity extends BaseRiaActivity {
}
