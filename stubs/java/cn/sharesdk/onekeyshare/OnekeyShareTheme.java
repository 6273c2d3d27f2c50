// Stand-in for ShareSDK OnekeyShare's OnekeyShareTheme (the share platforms cannot be had here): the look of
// the share sheet; Android's chooser has one look.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
