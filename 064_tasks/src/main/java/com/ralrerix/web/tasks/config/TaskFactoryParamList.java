/*
 * Keyed list of factory parameters, filled from the params node. Each param is found, added or
 * removed by its name attribute.
 */
package com.ralrerix.web.tasks.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class TaskFactoryParamList extends AbstractConfigurationElementList {

        public static final String NODE_PARAMS = "params";

        public TaskFactoryParamList() {
                setNodeName(NODE_PARAMS);
                registerElementInList(TaskFactoryParam.NODE_PARAM, TaskFactoryParam.class);
        }


        /**
         * Returns the param whose name attribute matches, cast to TaskFactoryParam.
         */
        public TaskFactoryParam getParam (String name) {
                return (TaskFactoryParam)get(name);
        }


        public void addParam (TaskFactoryParam param) {
                put(param);
        }


        public void deleteParam (String paramName) {
                remove(paramName);
        }


        public void deleteAll () {
                clear();
        }
}
