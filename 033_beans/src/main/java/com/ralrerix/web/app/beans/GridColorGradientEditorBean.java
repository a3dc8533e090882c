/*
 * Extends the color gradient editor contract with integer target axis, position and level, each
 * exposed as a getter/setter pair.
 */
package com.ralrerix.web.app.beans;

public interface GridColorGradientEditorBean extends RWDColorGradientEditorBean {
    public int getTargetAxis();

    public void setTargetAxis(int targetAxis);

    public int getTargetPosition();

    public void setTargetPosition(int targetPosition);

    public int getTargetLevel();

    public void setTargetLevel(int targetLevel);
}
