/*
 * Looks up a resource id by name at runtime from "package:category/name"; getIdentifier returns 0
 * when nothing matches.
 */
package com.selletra.jksx.utils;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtil {

	public static int getResourceId(Context context, String category, String name) {
		Resources resources = context.getResources();
		return resources.getIdentifier(context.getPackageName() + ":" + category + "/" + name, null,
				null);
	}

}
