package com.android.volley.toolbox;

/**
 * The stack that Volley.newRequestQueue(Context, LegacyHttpStack) hands to BasicNetwork. The
 * Volley served here (com.mcxiaoke.volley 1.0.19) has only HttpStack, so this names that one.
 */
public interface LegacyHttpStack extends HttpStack {
}
