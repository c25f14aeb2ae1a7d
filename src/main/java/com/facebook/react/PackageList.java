package com.facebook.react;

import android.app.Application;

import com.ralveto.JalvoliaPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's autolinked native packages, as React Native's autolinking generates them.
 */
public class PackageList {
  public PackageList(Application application) {
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new JalvoliaPackage()
    ));
  }
}
