/*
 * Holds a name, a visibility property name and four int values for default, section, group and
 * table, which the four accessors return unchanged.
 */
package com.ralrerix.web.app.transforms;

class SurveyObject {
  String name, visPropName;
  int dftRequired, secRequired, grpRequired, tblRequired;

  SurveyObject(String name, String visPropName, int dftRequired,
      int secRequired, int grpRequired, int tblRequired) {
    this.name = name;
    this.visPropName = visPropName;
    this.dftRequired = dftRequired;
    this.secRequired = secRequired;
    this.grpRequired = grpRequired;
    this.tblRequired = tblRequired;
  }

  int defaultEnabled() {
    return dftRequired;
  }

  int sectionEnabled() {
    return secRequired;
  }

  int groupEnabled() {
    return grpRequired;
  }

  int tableEnabled() {
    return tblRequired;
  }
}
