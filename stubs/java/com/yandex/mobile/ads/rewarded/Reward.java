// Stand-in for Yandex's SDK reward (an outside SDK not built here): what a completed rewarded ad
// grants; the project reads nothing of it.
package com.yandex.mobile.ads.rewarded;

public class Reward {
}
