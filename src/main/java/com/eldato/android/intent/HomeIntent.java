/*
 * An Intent subclass that adds no state and no behavior.
 */
package com.eldato.android.intent;

import android.content.Intent;

public class HomeIntent extends Intent
{
	public HomeIntent()
	{
	}

}
