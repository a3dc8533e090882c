package com.ralrerix.web.transform;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;

/*
 ************************************* 
 * Example of extending AbstractTransform to provide transformation
 * information and prompts.
 *
 */
public class SampleTransform extends AbstractTransform {

  private FormalParameterImpl fontNameParam;
  private FormalParameterImpl fontSizeParam;

  /**
   *  <p> This constructor creates two formal parameters:
   * one for font name, one for font size.</p>
   */
  public SampleTransform() {
    super();

    fontNameParam = new FormalParameterImpl("FontName", 1);
    fontNameParam.setRequired(true);
    fontNameParam.setDescription("This is the font name to use for my transform");

    addFormalParam(fontNameParam);

    // Anonymous subclass narrows FontSize to 8, 10 or 12 on top of whatever the base check
    // enforces.
    fontSizeParam = new FormalParameterImpl("FontSize", 2) {

        public void checkValue(Object obj) throws IllegalArgumentException {
          // The base check runs first, so its rules still apply before the allowed-size test.
          super.checkValue(obj);
          try {
            // A null value gets past this cast and then fails in intValue with a
            // NullPointerException rather than the cast message below.
            Integer val = (Integer) obj;
            if (val.intValue() != 8 && 
                val.intValue() != 10 && 
                val.intValue() != 12) {
              throw new IllegalArgumentException("Parameter '" + name + "' must be either 8, 10 or 12!");
            }
          } catch (ClassCastException ce) {
            throw new IllegalArgumentException("Parameter '" + 
                name + 
                "' could not be cast to an Integer.");
          }
        }
      };

    fontSizeParam.setRequired(true);
    fontSizeParam.setDescription("This is the font size to use: 8, 10, 12 only");
    addFormalParam(fontSizeParam);

    // Both parameters must be registered with addFormalParam before being annotated here.
    setAnnotation(fontNameParam, FormalParameterAnnotation.USABLE);
    setAnnotation(fontSizeParam, FormalParameterAnnotation.USABLE);
  }

  /**
   * <p>This is a helper method that will print out the values
   * of the formal parameters so that we can verify they were set
   * properly in the public method main().</p>
   */
  public void dumpInternalParamValues() {
    System.out.println("fontNameParam's internal value is " + fontNameParam.getValue());
    System.out.println("fontSizeParam's internal value is " + fontSizeParam.getValue());
  }

  /**
   * <p>This is a helper method that will dump out all information 
   * about the supplied Transform.</p>
   *
   * @param aTransform The transform whose information we want
   * to dump out.
   */
  public static void dumpTransform(Transform aTransform) {
    // Let's dump out some information about the object to make sure
    // it was instantiated properly
    System.out.println("Transform located at: " + aTransform.getClass().getName());

    String desc = aTransform.getDescription();
    System.out.println("Transform.getDescription() returns " + desc);

    FormalParameters fp = aTransform.getFormalParams();
    if (fp == null) {
      System.out.println("Transform.getFormalParams() returns null.");
      return;
    }

    int count = fp.getCount();
    System.out.println("Transform.getFormalParams().getCount() returns " + count);
    for (int i=0; i < count; i++) {
      FormalParameter thisParam = fp.getFormalParameter(i);

      if (thisParam == null) {
        System.out.println("Transform.getFormalParams(" + i + ") returns null.");
        continue;
      }

      System.out.println("Transform.getFormalParams(" + i + ").getName() returns " + thisParam.getName());
      System.out.println("Transform.getFormalParams(" + i + ").getType() returns " + thisParam.getType());
      System.out.println("Transform.getFormalParams(" + i + ").paramTypeToString(" + thisParam.getType() + ") returns " + thisParam.paramTypeToString(thisParam.getType()));
      System.out.println("Transform.getFormalParams(" + i + ").getDescription() returns " + thisParam.getDescription());
      System.out.println("Transform.getFormalParams(" + i + ").isRequired() returns " + thisParam.isRequired());
      System.out.println("Transform.getFormalParams(" + i + ").getDefaultValue() returns " + thisParam.getDefaultValue());
    }
  }

  /**
   * <p> Get a brief description about this transform.
   * 
   * @return A <code>String</code> providing a description of the transform
   */
  public String getDescription() {
    return ("This is a sample transform that takes a few parameters");
  }


  /**
   * <p> Transform the incoming <code>Transformable</code> 
   * object and write the result to the <code>MarkupOutput</code> object.
   * 
   * @param aBean The <code>Transformable</code> object.
   * @param markupOutput An opaque object used strictly by the transformer as a target for the 
   * output.
   */
  public void transform(Transformable aBean, MarkupOutput markupOutput) {

    String aLine = "<html><head><title>Web Bean Example</title>";
    markupOutput.append(aLine);
    aLine = "</head><body bgcolor=white>";
    markupOutput.append(aLine);
    aLine = "<p><font size=5 color=red><b> This is an example of Web Beans and Transforms.</b></font></p></body></html>";
    markupOutput.append(aLine);
  }

  /**
   * <p> Normally to test this transform would require all the Web Beans
   * support.  This method will simply instantiate an object
   * of type <code>SampleTransform</code> and then print out 
   * information that was set in the constructor.  To run this transform from
   * a command line, run this command:
   * <br>
   * java -cp "./;%MSTRWEB%" com.ralrerix.web.transform.SampleTransform
   * <br>(On UNIX systems, create your path variable appropriately so 
   *  that it's easily recognized by the classloader)
   *
   * 
   */

  public static void main(String[] args) {

    SampleTransform sampleTransform = new SampleTransform();
    try {
      // Assign the SampleTransform to a Transform to
      // make sure it can be used as a Transform
      Transform xform = sampleTransform;

      // Dump out meta information about the xform object
      dumpTransform(xform);

      // Now assume that some work was done at this point
      // where both parameters were set.  Let's simulate
      // this so things don't fail inside
      // dumpInternalParamValues().
      
      // Go down the same path that an arbitrary system
      // will need to go down to set parameters. First
      // query the Transform for its FormalParameters b.o.
      // Second, query the FormalParameters b.o. for the specific
      // FormalParameter.  Then *set* its value.

      xform.getFormalParams().getFormalParameter(0).setValue("Verdana");
      // The int 10 is autoboxed to an Integer, so the FontSize cast and the 8/10/12 check both
      // pass.
      xform.getFormalParams().getFormalParameter(1).setValue(10);

      // Use the subclass because only the subclass knows
      // how to print out the parameter values
      sampleTransform.dumpInternalParamValues();
    } catch (java.lang.ClassCastException cce) {
      System.out.println(cce);
    } catch (java.lang.IllegalArgumentException iae) {
	  System.err.println(iae);
	}
  }

  /**
   * Restricts this transform to report beans.
   */
  public Class getSupportedBeanType() {
    return (ReportBean.class);
  }
}
