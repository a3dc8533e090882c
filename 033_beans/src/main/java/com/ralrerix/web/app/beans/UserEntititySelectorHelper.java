/*
 * Turns a request argument listing user entities into new user or user-group beans bound to a
 * session. The argument is split into entries on one separator character, and each entry is split
 * into an ID and an optional type on another. The type decides which bean the factory builds, and
 * the list keeps the entries' order.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.UserEntityBean;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebSessionInfo;

import java.util.ArrayList;
import java.util.StringTokenizer;

class UserEntititySelectorHelper {
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.UserEntititySelectorHelper";
    
    public static ArrayList<UserEntityBean> parseEntityList(WebSessionInfo sessionInfo, String argValue) throws WebException {
        // StringTokenizer skips empty entries, so repeated or trailing separators add nothing, and
        // an empty argument gives an empty list.
        StringTokenizer tokenizer = new StringTokenizer(argValue, "\u001d");
        ArrayList<UserEntityBean> entityList = new ArrayList<UserEntityBean>(tokenizer.countTokens());
        while (tokenizer.hasMoreTokens()) {
            EntityItem entityItem = new EntityItem();
            entityItem.parse(tokenizer.nextToken());
            entityList.add(entityItem.getEntityBean(sessionInfo));
        }
        return entityList;
    }

    private static class EntityItem {
        String id;
        // "1" marks a user group, anything else a user.
        String type = "2";
        private static final String INNER_CLASS_NAME = CLASS_NAME + "$EntityItem";
                
        /**
         * Only the first two sub-tokens are used, and any extra ones are ignored. An entry made
         * only of sub-separators has no ID, so nextToken throws; that failure is logged and
         * rethrown as a WebException naming the entry.
         */
        void parse(String token) throws WebException {
            try {
                StringTokenizer subTk = new StringTokenizer(token, "\u001b");
                id = subTk.nextToken();
                if (subTk.hasMoreTokens()) {
                    type = subTk.nextToken();
                }
            } catch (Exception e) {
                final WebException wee = new WebException("Invalid entity: " + token, e);
                Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "parse", "EXCEPTION", wee);
                throw wee;
            }
        }
        
        /**
         * Example: an entry with ID g7 and type 1 builds a UserGroupBean with object ID g7, while
         * an entry u3 with no type keeps the default and builds a UserBean.
         */
        UserEntityBean getEntityBean(WebSessionInfo sessionInfo) {
            UserEntityBean userEntityBean;
            
            if ("1".equals(type)) {
                userEntityBean = (UserEntityBean) BeanFactory.getInstance().newBean("UserGroupBean");
            } else {
                userEntityBean = (UserEntityBean) BeanFactory.getInstance().newBean("UserBean");
            }
            
            userEntityBean.setObjectID(id);
            userEntityBean.setSessionInfo(sessionInfo);
            return userEntityBean;
        }
    }
}
