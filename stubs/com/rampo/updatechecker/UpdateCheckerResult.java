// Working replacement of the update checker library: the callbacks that receive one check's result.
package com.rampo.updatechecker;

public interface UpdateCheckerResult {

    void foundUpdateAndShowIt(String version, String changelog);

    void foundUpdateAndDontShowIt(String version, String changelog);

    void returnUpToDate(String version, String changelog);

    void returnMultipleApksPublished();

    void returnNetworkError();

    void returnAppUnpublished();

    void returnStoreError();
}
