/*
 * JSP tag with no body whose only attribute, name, is forwarded to a PreferenceValueTagHelper,
 * which writes the matching preference value; the tag keeps no other state.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class PreferenceValueTag extends AbstractNoBodyTag
{

        private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.PreferenceValueTag";
        /**
         * The unique reserved ID of this class to be used for serializing.
         */
        private static final long serialVersionUID = -27596434004236140L;

        /**
         * Transient, so it is null after deserialization; getHelper then replaces it with a fresh
         * helper that has no name set.
         */
        private transient PreferenceValueTagHelper _helper = new PreferenceValueTagHelper();

        public AbstractNoBodyTagHelper getHelper()
        {
                if (Log.logger.isLoggable(Level.FINE))
                {
                        Log.logger
                                        .logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
                }

                if (null == _helper)
                {
                        _helper = new PreferenceValueTagHelper();
                }
                return _helper;
        }

        /**
         * The name is only stored on the helper, which applies it when its content is produced.
         */
        public void setName(String p_name)
        {
                if (Log.logger.isLoggable(Level.FINE))
                {
                        Log.logger.entering(CLASS_NAME, "setName", p_name);
                }
                _helper.setName(p_name);
                if (Log.logger.isLoggable(Level.FINE))
                {
                        Log.logger.exiting(CLASS_NAME, "setName");
                }
        }

}
