/*
 * Looks up a resource id at run time through Resources.getIdentifier with the context's own
 * package name, so callers pass only a type and a name.
 */
package com.fenleno;

import android.content.Context;

/**
 * Finds resources by name, so the readers need not know this package's R class.
 */
public class MResource {

	/**
	 * The id of the resource of that type and name in the context's package, or 0 when there is
	 * none.
	 */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
