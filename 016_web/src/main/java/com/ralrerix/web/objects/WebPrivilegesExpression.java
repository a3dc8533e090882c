/*
 * Parses a boolean privilege expression such as "(A or B) and C" into a tree once, then evaluates
 * that tree against a session as often as needed. The Tokenizer splits the text into words and
 * single parentheses. The Parser turns that stream into AndNode, OrNode and PrivilegeNode objects,
 * using two stacks and a precedence weighted by brace depth. eval walks the tree and asks the
 * session's factory about each privilege code.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.webapi.EnumDSSXMLPrivilegeTypes;

import java.lang.reflect.Field;
import java.util.EmptyStackException;
import java.util.Stack;

public class WebPrivilegesExpression {
    /**
     * When set, a privilege leaf skips the server check and is true only when its name is "true",
     * ignoring case.
     */
    private static boolean DEBUG = false;
    private static final String MSG = "Invalid privileges expression.";
    /**
     * Root of the parsed tree; parse sets it, and instances from createErrorInstance leave it
     * null.
     */
    private Node mNode;

    public boolean eval(WebIServerSession is) throws WebObjectsException {
        return mNode.eval(is);
    }

    private WebPrivilegesExpression() {
    }

    /**
     * Returns null rather than an instance when StringUtils.isEmpty accepts the text, so callers
     * must check before calling eval; syntax errors and unknown privilege names surface here as
     * ConfigException.
     */
    public static WebPrivilegesExpression parse( String expression ) throws ConfigException {
        if (StringUtils.isEmpty(expression))
            return null;
        // A fresh Parser for each call, because its operator and operand stacks hold state while
        // parsing.
        Parser p = new Parser();
        WebPrivilegesExpression pe = new WebPrivilegesExpression();
        pe.mNode  = p.parse(expression);
        return pe;
    }

    /**
     * Every eval on the returned instance throws WebObjectsException with the given message, so
     * the failure shows up at evaluation time.
     */
    public static WebPrivilegesExpression createErrorInstance( final String message ) {
        return new WebPrivilegesExpression() {
            public boolean eval(WebIServerSession is) throws WebObjectsException {
                throw new WebObjectsException(message);
            }
        };
    }
    
    void debugPrint() {
        mNode.debugPrint(0);
    }
    
    private static abstract class Node {
        abstract boolean eval(WebIServerSession is) throws WebObjectsException;
        
        /**
         * Indents three spaces for each level of depth; subclasses print their label after this.
         */
        void debugPrint( int offset ) {
            for (int i = 0; i < offset; ++i)
                System.out.print("   ");
        }
    }

    private static abstract class BinNode extends Node {
        /**
         * 10 for each enclosing brace level, plus 2 for AND or 1 for OR. AND therefore binds
         * tighter than OR, and anything inside braces binds tighter than anything outside; for
         * example, AND inside one pair of braces is 12 and OR outside any braces is 1.
         */
        int mPresedence;
        Node mLeftOperand;
        Node mRightOperand;

        void debugPrint(int offset) {
            super.debugPrint(offset);
            System.out.println(getNodeName());
            mLeftOperand.debugPrint(offset + 1);
            mRightOperand.debugPrint(offset + 1);
        }
        
        abstract String getNodeName();
    }

    private static class AndNode extends BinNode {
        AndNode(int braces) {
            mPresedence = braces * 10 + 2;
        }

        public boolean eval(WebIServerSession is) throws WebObjectsException {
            // Short-circuits, so the right subtree and its server checks run only when the left
            // side is true.
            return mLeftOperand.eval(is) && mRightOperand.eval(is);
        }
        String getNodeName() { return "AND"; }
    }

    private static class OrNode extends BinNode {
        OrNode(int braces) {
            mPresedence = braces * 10 + 1;
        }

        public boolean eval(WebIServerSession is) throws WebObjectsException {
            // Short-circuits, so the right subtree and its server checks run only when the left
            // side is false.
            return mLeftOperand.eval(is) || mRightOperand.eval(is);
        }
        String getNodeName() { return "OR"; }
    }
    
    private static class PrivilegeNode extends Node {
        String mName;
        int mCode;

        PrivilegeNode (String name ) throws ConfigException {
            mName = name;
            try {
                Class<?> con = EnumDSSXMLPrivilegeTypes.class;
                // Looks up the public static int field named DssXmlPrivileges plus the name,
                // matching case exactly; any lookup or access failure becomes a ConfigException
                // naming the privilege.
                Field f = con.getField("DssXmlPrivileges" + mName);
                mCode = f.getInt(null);
            } catch( Exception e ) {
                throw new ConfigException("Invalid privilege name " + mName); 
            }
        }

        public boolean eval(WebIServerSession is) throws WebObjectsException {
            if (DEBUG) {
                return "true".equalsIgnoreCase(mName);
            }
            try {
                // Any exception from the check is rethrown as WebObjectsException carrying only
                // the original message.
                return is.getFactory().checkUserPrivilege(mCode);
            } catch (Exception e) {
                throw new WebObjectsException(e.getMessage());
            }
        }

        void debugPrint(int offset) {
            super.debugPrint(offset);
            System.out.println(mName);
        }
    }

    private static class Tokenizer {
        char[] mSrc;
        int mI;
        StringBuilder mRes = new StringBuilder();
        /**
         * A parenthesis met right after a word, held back for the next call; 0 means none is
         * pending.
         */
        char mNext;

        Tokenizer(String src) {
            mSrc = src.toCharArray();
        }

        /**
         * Returns the next word or a lone parenthesis, or null at the end of input. For "(A)B" the
         * calls return "(", "A", ")" (held in mNext while "A" is returned), "B", then null.
         */
        String next() {
            if (mNext == 0) {
                while (mI < mSrc.length) {
                    char ch = mSrc[mI++];
                    if (Character.isWhitespace(ch)) {
                        // Leading whitespace is skipped; whitespace after some characters ends the
                        // word.
                        if (mRes.length() > 0)
                            break;
                    } else if (ch == '(' || ch == ')') {
                        if (mRes.length() == 0) {
                            mRes.append(ch);
                            break;
                        } else {
                            mNext = ch;
                            break;
                        }
                    } else {
                        mRes.append(ch);
                    }
                }
            } else {
                mRes.append(mNext);
                mNext = 0;
            }
            String val = mRes.length() > 0 ? mRes.toString() : null;
            mRes.setLength(0);
            return val;
        }
    }

    /**
     * Operands wait on mOperands and operators on mOperators until an operator of strictly lower
     * precedence, or the end of input, folds them into subtrees. Equal precedence does not fold,
     * so "A and B and C" becomes A AND (B AND C).
     */
    private static class Parser {
        Stack<BinNode> mOperators = new Stack<BinNode>();
        Stack<Node> mOperands = new Stack<Node>();
        
        Node parse( String expr) throws ConfigException {
            int braces = 0;
            String token;
            Tokenizer tok = new Tokenizer(expr);

            // Braces create no nodes; they only raise the precedence of operators read inside
            // them.
            while ((token = tok.next()) != null) {
                if (token.equalsIgnoreCase("and")) {
                    addOperator(new AndNode(braces));
                } else if (token.equalsIgnoreCase("or")) {
                    addOperator(new OrNode(braces));
                } else if (token.equals("(")) {
                    braces += 1;
                } else if (token.equals(")")) {
                    braces -= 1;
                    if (braces < 0)
                        throw new ConfigException("Extra closing brace(s).");
                } else {
                    mOperands.push(new PrivilegeNode(token));
                }
            }
            if (braces > 0)
                throw new ConfigException("Missing closing brace(s).");
            Node res;
            // With no operators, the expression must be exactly one privilege; "A B" leaves two
            // operands and is rejected.
            if (mOperators.size() == 0) {
                if (mOperands.size() != 1)
                    throw new ConfigException(MSG);
                res = mOperands.pop();
            } else {
                // -1 is below every precedence, so all pending operators fold into one tree; an
                // operand left over, as in "A B and C", means two privileges stood side by side.
                res = removeNodes(-1);
                if (mOperands.size() > 0)
                    throw new ConfigException(MSG);
            }
            
            return res;
        }
        
        /**
         * Folds every waiting operator that binds tighter into a subtree, then pushes that subtree
         * back as an operand. For "A and B or C", reading "or" folds AND(A,B), and the final tree
         * is OR(AND(A,B),C).
         */
        private void addOperator( BinNode node ) throws ConfigException {
            Node op1 = removeNodes(node.mPresedence);
            mOperators.push(node);
            if (op1 != null)
                mOperands.push(op1);
        }

        /**
         * Pops operators while their precedence is strictly greater than the one given. Each
         * popped operator takes the previous subtree, or for the first the top operand, as its
         * right side and the next operand as its left. Returns the last subtree built, or null if
         * none. Too few operands, as in "A and", raise EmptyStackException, which becomes a
         * ConfigException.
         */
        private Node removeNodes( int presedence ) throws ConfigException {
            try {
                BinNode lastOp = null;
                while (mOperators.size() > 0) {
                    BinNode node = mOperators.peek();
                    if (node.mPresedence > presedence) {
                        mOperators.pop();
                        if (lastOp != null)
                            node.mRightOperand = lastOp;
                        else
                            node.mRightOperand = mOperands.pop();
                        node.mLeftOperand = mOperands.pop();
                        lastOp = node;
                    } else {
                        break;
                    }
                }
                return lastOp;
            } catch (EmptyStackException e) {
                throw new ConfigException("Invalid privileges expression.");
            }
        }
    }
}
