/*
 * Lists speeches from ws_speech_list.php with audioTitle, audioThumb and audioDate rows; a tap
 * opens DispSpeechesActivity with audioid.
 */
package com.raldetor.brandcommunity.peopleconnect;

/**
 * The speeches.
 */
public class Speeches extends SectionListActivity {
    public Speeches() {
        super(R.string.speech, "ws_speech_list.php", R.string.urlLink, "audioid");
        rows("audioTitle", "audioThumb", "audioDate");
        opens(DispSpeechesActivity.class, "audioid");
    }
}
