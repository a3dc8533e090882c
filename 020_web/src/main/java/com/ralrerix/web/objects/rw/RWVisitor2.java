package com.ralrerix.web.objects.rw;

/**
 * A {@link RWVisitor} that is also told of the start and end of the walk and of subsections.
 */
public interface RWVisitor2 extends RWVisitor {

    public void onStart(RWDefinition definition);

    public void onEnd();

    public void onStartSubsection(RWSection section);

    public void onEndSubsection(RWSection section, boolean closeAll);
}
