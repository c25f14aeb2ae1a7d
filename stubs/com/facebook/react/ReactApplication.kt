// Stand-in for React Native's ReactApplication (React Native is not served here): the application
// hands its ReactHost to the host.
package com.facebook.react

interface ReactApplication {
  val reactHost: ReactHost
}
