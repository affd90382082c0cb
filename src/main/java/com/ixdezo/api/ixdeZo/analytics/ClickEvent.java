/*
 * UI actions that can be reported to analytics providers through addClick.
 */
package com.ixdezo.api.ixdeZo.analytics;

public enum ClickEvent {
  SignOut, WebPageAbout, WebPageTOS, WebPagePrivacy, WebPageHowToPair, SocialConnect, SocialDisconnect,
  MoreInfo, PlayVideo, PlayTrailer, SocialActivity, CastAndCrew, Resume, Pause, Push2Tv, SelectSeason
}
