package com.ralveto;

import android.view.View;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Renders a plain, empty View under the JS name "Jalvolia", with no props.
 */
public class JalvoliaViewManager extends SimpleViewManager<View> {
  public static final String REACT_CLASS = "Jalvolia";

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public View createViewInstance(ThemedReactContext context) {
    return new View(context);
  }
}
