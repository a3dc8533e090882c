package com.ralrerix.web.objects.rw;

/**
 * Called back while the sections and objects of a document instance are walked.
 */
public interface RWVisitor {

    public void onStartSection(RWSection section);

    public void onEndSection(RWSection section);

    public void onObject(RWObject object);
}
