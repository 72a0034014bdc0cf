/*
 * Callbacks an implementer receives with a host and content view on attach, detach, layout,
 * scroll, focus and touch-mode changes.
 */
package com.zenribex.airdiskhdd.metro;

import android.view.View;

public interface IMetroViewBorder {

	public void onAttach(View host, View content);

	public void OnDetach(View host, View content);

	public void onLayout(View host, View content);

	public void onScrollChanged(View host, View content);

	public void onFocusChanged(View host, View content, View view);

	public void onTouchModeChanged(View host, View content, boolean touchable);
}
