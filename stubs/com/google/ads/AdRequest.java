/*
 * Plain stand-in for the old AdMob SDK's ad request (an ad service, not rebuilt here).
 */
package com.google.ads;

public class AdRequest {
}
