/*
 * Extracts a YouTube video id from a URL and plays a video in the YouTube standalone player.
 */
package com.zalvolia.android.commons;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WMYouTubeUtils {

    public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";

    /**
     * A lookbehind matches watch?v=, /videos/ or embed/, then the pattern takes characters up to
     * #, & or ?, so .../watch?v=abc123&t=5 yields abc123.
     */
    private static final Pattern youtubeIdPattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");

    public static String getYoutubeLink(String aVideoUrl) {
        String vId = null;
        if (!TextUtils.isEmpty(aVideoUrl)) {
            Matcher m = youtubeIdPattern.matcher(aVideoUrl);
            if (m.find()) {
                vId = m.group();
            }
        }
        // Null when the URL is null or empty, or when the pattern finds no match.
        return vId;
    }


    public static void playYoutubeVideo(Activity ctx, String aYoutubeId, boolean playInPopover) {
        Intent intent = YouTubeStandalonePlayer.createVideoIntent(ctx, YOUTUBE_API_KEY, aYoutubeId, 0, true, playInPopover);
        ctx.startActivity(intent);
    }
}
