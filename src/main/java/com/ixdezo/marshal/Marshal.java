/*
 * Shared base that gives every marshal the application context for resources.
 */
package com.ixdezo.marshal;

import android.content.Context;

import com.ixdezo.App;

/**
 * Базовый класс маршаллов
 */
public abstract class Marshal
{
	/**
	 * Assigned once, when this class is first initialized.
	 */
	protected final static Context	sContext = App.self();
}
