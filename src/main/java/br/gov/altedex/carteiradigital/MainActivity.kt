/*
 * Declares the app's activity as a plain React Native ReactActivity, adding no behavior of its
 * own.
 */
package br.gov.altedex.carteiradigital

import com.facebook.react.ReactActivity

class MainActivity : ReactActivity()
