/*
 * A field definition that adds a shape type, read and set as an int.
 */
package com.ralrerix.web.objects.rw;

public interface RWShapeDef extends RWFieldDef {

    public int getShapeType();

    public void setShapeType(int shapeType);
}
