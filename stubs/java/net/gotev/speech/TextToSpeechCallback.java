// Stand-in for net.gotev.speech.TextToSpeechCallback (android-speech library), which no registry
// serves. Speech calls it on the main thread.
package net.gotev.speech;

public interface TextToSpeechCallback {

    void onStart();

    void onCompleted();

    void onError();
}
