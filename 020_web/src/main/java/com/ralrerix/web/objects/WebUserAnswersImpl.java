/*
 * Keeps the saved answers of one prompt in a local list and mirrors changes to the object source:
 * save and delete call the server first and then update the list, while addInternal fills the list
 * with no server call. newPromptAnswer only builds an unsaved answer of the class that matches the
 * prompt type, and the answer joins the list when it is passed to save. deleteAllUserAnswers
 * clears the prompt's answers on the server through a command string.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.Iterator;

class WebUserAnswersImpl implements WebUserAnswers {
    private WebPromptImpl prompt;
    /**
     * Raw list of WebPromptAnswer objects; only save guards against duplicates, through an
     * equals-based contains.
     */
    private ArrayList answers;
    private WebObjectsFactory factory;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebUserAnswersImpl";

    WebUserAnswersImpl(WebObjectsFactory factory, WebPromptImpl prompt) {
        this.factory = factory;
        this.prompt = prompt;
        this.answers = new ArrayList();
    }

    public WebPromptAnswer get(int index) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebUserAnswersImpl", "get", "ENTRY", String.valueOf(index));
        }

        WebPromptAnswer returnObj = null;

        try {
            // An out-of-range index throws IndexOutOfBoundsException, and the finally block still
            // logs the exit, with null.
            returnObj = (WebPromptAnswer)this.answers.get(index);
            return returnObj;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebUserAnswersImpl", "get", returnObj);
            }

        }
    }

    public int size() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebUserAnswersImpl", "size", "Property value", String.valueOf(this.answers.size()));
        }

        return this.answers.size();
    }

    public Iterator getAnswers() {
        // The iterator runs over the internal list itself, not a copy.
        Iterator anwers = this.answers.iterator();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebUserAnswersImpl", "getAnswers", "Property value", anwers);
        }

        return anwers;
    }

    public WebPromptAnswer getDefaultAnswer() {
        WebPromptAnswer defaultAnswer = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebUserAnswersImpl", "getDefaultAnswer", "ENTRY");
        }

        try {
            for(int i = 0; i < this.answers.size(); ++i) {
                WebPromptAnswer answer = (WebPromptAnswer)this.answers.get(i);
                // The default is the first answer in list order whose reuse value is 2 or 3, or
                // null if none matches.
                if (answer.getReuse() == 2 || answer.getReuse() == 3) {
                    defaultAnswer = answer;
                    break;
                }
            }

            return defaultAnswer;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebUserAnswersImpl", "getDefaultAnswer", defaultAnswer);
            }

        }
    }

    public void delete(WebPromptAnswer promptAnswer) throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebUserAnswersImpl", "delete", "ENTRY", promptAnswer);
        }

        try {
            // Membership is checked before any server call, so an unknown answer throws
            // IllegalArgumentException and nothing is deleted.
            if (!this.answers.contains(promptAnswer)) {
                throw new IllegalArgumentException("No such a prompt answer in the collection.");
            }

            // The server delete runs before the local removal, so if it throws, the answer stays
            // in the list.
            this.factory.getObjectSource().deleteObject(promptAnswer);
            this.answers.remove(promptAnswer);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebUserAnswersImpl", "delete", "RETURN");
            }

        }

    }

    public void save(WebPromptAnswer promptAnswer) throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebUserAnswersImpl", "save", "ENTRY", promptAnswer);
        }

        try {
            // The answer is saved under its own name, and it is added to the list only after the
            // server save succeeds and only if it is not already present.
            this.factory.getObjectSource().save(promptAnswer, promptAnswer.getName());
            if (!this.answers.contains(promptAnswer)) {
                this.answers.add(promptAnswer);
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebUserAnswersImpl", "save");
            }

        }

    }

    public WebPromptAnswer newPromptAnswer() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebUserAnswersImpl", "newPromptAnswer", "ENTRY");
        }

        WebPromptAnswerImpl newAnswer = null;

        try {
            // The key is a fresh GUID; the answer is marked new and tied to this prompt, but it is
            // not added to the list.
            newAnswer = this.createPromptAnswer(GUID_Generator.getGUID(), this.prompt.getPromptType());
            newAnswer.setIsNew(true);
            newAnswer.setPrompt(this.prompt);
            return newAnswer;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebUserAnswersImpl", "newPromptAnswer", newAnswer);
            }

        }
    }

    void addInternal(WebPromptAnswer promptAnswer) {
        this.answers.add(promptAnswer);
    }

    private WebPromptAnswerImpl createPromptAnswer(String key, int promptType) {
        WebPromptAnswerImpl promptAnswer = null;
        // Prompt types 1 to 5 each map to their own answer class, and any other value gives an
        // unsupported-answer object instead of failing.
        switch(promptType) {
            case 1:
                promptAnswer = new WebConstantPromptAnswerImpl(this.factory, key);
                break;
            case 2:
                promptAnswer = new WebElementsPromptAnswerImpl(this.factory, key);
                break;
            case 3:
                promptAnswer = new WebExpressionPromptAnswerImpl(this.factory, key);
                break;
            case 4:
                promptAnswer = new WebObjectsPromptAnswerImpl(this.factory, key);
                break;
            case 5:
                promptAnswer = new WebDimtyPromptAnswerImpl(this.factory, key);
                break;
            default:
                promptAnswer = new WebUnsupportedPromptAnswerImpl(this.factory, key);
        }

        return (WebPromptAnswerImpl)promptAnswer;
    }

    void deleteAllUserAnswers() throws WebObjectsException {
        if (!this.prompt.isNew()) {
            StringBuffer cmds = new StringBuffer();
            // The command carries operation 3 and a p element with the prompt ID in did, for
            // example <cmd>3</cmd><p did="ID"></p>, and it is sent with the current session ID.
            // Only prompts not marked new send it, and the local list is not cleared.
            cmds.append("<cmd>").append(3).append("</cmd>");
            cmds.append("<").append("p").append(" did=\"").append(this.prompt.getID()).append("\">");
            cmds.append("</").append("p").append(">");
            IDSSXMLObjectServer objSrv = WebUtils.getObjectServer();

            try {
                objSrv.ManipulateUserAnswer(this.factory.getIServerSession().getSessionID(), cmds.toString());
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e);
            }
        }
    }
}
