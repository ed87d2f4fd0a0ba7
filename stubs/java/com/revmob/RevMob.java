package com.revmob;

/**
 * Stand-in for the RevMob ad SDK's session type, which IsPlayingStt only holds. It shows no ads.
 */
public class RevMob {
}
