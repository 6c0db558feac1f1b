// Stand-in input for the Baidu speech recogniser: there is no microphone on this machine, so the words a
// user would say are handed in here (by a test or a developer) and the listening recogniser turns them into
// its events.
package com.baidu.speech;

public final class MicrophoneInput {

    private MicrophoneInput() {
    }

    /**
     * The user says this text: a recogniser that is listening hears it at once; otherwise the next
     * recogniser started hears it.
     */
    public static void say(String text) {
        AsrEventManager.hear(text);
    }
}
