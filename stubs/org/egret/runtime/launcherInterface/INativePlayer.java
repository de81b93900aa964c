// Stand-in for the Egret native runtime's player interface (an engine, served nowhere).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /** A callback that the page calls by name. */
    interface INativeInterface {
        void callback(String message);
    }
}
