package com.ralrerix.web.app.transforms;

import com.ralrerix.web.transform.ExpressionStrings;

/**
 * ExpressionParts contains the resources
 * which are defined in {@link ExpressionStrings}.
 */
public interface ExpressionParts extends ExpressionStrings {

}
