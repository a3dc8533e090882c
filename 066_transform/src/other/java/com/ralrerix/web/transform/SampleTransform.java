/*
 * Sample transform that declares two required formal parameters, FontName and FontSize, marks both
 * usable, and writes a fixed HTML page that uses neither of them. FontSize is an anonymous
 * FormalParameterImpl subclass whose checkValue accepts only the Integers 8, 10 and 12. The static
 * dumpTransform prints the description and each formal parameter of any Transform. main builds
 * this transform, dumps it, sets two parameters by position through getFormalParams, and then
 * prints the values held in the fields.
 */
package com.ralrerix.web.transform;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;

/**
 * This is a sample transform that declares a font name and a font size
 * parameter and writes a fixed HTML page.
 *
 */
public class SampleTransform extends AbstractTransform
{

    /**
     * Each parameter is created, configured and added with addFormalParam before setAnnotation
     * marks it usable.
     */
    public SampleTransform()
    {

        /**
         * Create the font name parameter and register it with the transform.
         */
        fontNameParam = new FormalParameterImpl("FontName",
                                                1);
        fontNameParam.setRequired(true);
        fontNameParam.setDescription("This is the font name to use for my transform");
        this.addFormalParam(fontNameParam);

        fontSizeParam = new FormalParameterImpl("FontSize",
                                                2)
        {
            /**
             * Need to override the checkValue() method to only allow
             * either 8, 10 or 12 as values.
             */
            public void checkValue(Object val) throws IllegalArgumentException
            {
                // First pass the incoming parameter to the checks of the
                // base class.
                super.checkValue(val);

                // A value that is not an Integer raises ClassCastException on the cast. That
                // exception is turned into IllegalArgumentException below, so callers see only
                // that one exception type.
                try
                {
                    // Cast will throw ClassCastException if the value is not
                    // an Integer.
                    int intval = ((Integer) val).intValue();

                    // Exact value check.
                    if ((intval != 8) && (intval != 10) && (intval != 12))
                    {
                        // For example, 10 passes, while 9 or 14 throws.
                        throw new IllegalArgumentException(
                            "Parameter '" + name + "' must be either 8, 10 or 12!");
                    }
                }
                catch (ClassCastException cce)
                {
                    throw new IllegalArgumentException("Parameter '" + name +
                                                       "' could not be cast to an Integer.");
                }
            }
        };

        fontSizeParam.setRequired(true);
        fontSizeParam.setDescription("This is the font size to use: 8, 10, 12 only");
        this.addFormalParam(fontSizeParam);
        //  Make the params usable.
        this.setAnnotation(fontNameParam, FormalParameterAnnotation.USABLE);
        this.setAnnotation(fontSizeParam, FormalParameterAnnotation.USABLE);
    }

    /**
     * Prints the values held by the two fields, read directly rather than through getFormalParams.
     */
    public void dumpInternalParamValues()
    {
        System.out.println("fontNameParam's internal value is " +
                           fontNameParam.getValue());
        System.out.println("fontSizeParam's internal value is " +
                           fontSizeParam.getValue());
    }

    /**
     * Uses only the Transform interface, so it works for any transform, not just this one.
     */
    public static void dumpTransform(
            com.ralrerix.web.transform.Transform transformIn)
    {
        System.out.println("Transform located at: " +
                           transformIn.getClass().getName());
        System.out.println("Transform.getDescription() returns " +
                           transformIn.getDescription());

        FormalParameters paramsIn = transformIn.getFormalParams();

        // A transform without formal parameters ends the dump here, after printing that fact.
        if (paramsIn == null)
        {
            System.out.println("Transform.getFormalParams() returns null.");
            return;
        }

        int totalParams = paramsIn.getCount();

        System.out.println("Transform.getFormalParams().getCount() returns " +
                           totalParams);

        // Walks positions 0 through getCount() minus 1, fetching each parameter by index.
        for (int loop = 0; loop < totalParams; loop++)
        {
            FormalParameter param = paramsIn.getFormalParameter(loop);

            // A null entry is reported and skipped, so the remaining positions are still printed.
            if (param == null)
            {
                System.out.println("Transform.getFormalParams(" + loop +
                                   ") returns null.");
                continue;
            }
            System.out.println("Transform.getFormalParams(" + loop +
                               ").getName() returns " + param.getName());
            System.out.println("Transform.getFormalParams(" + loop +
                               ").getType() returns " + param.getType());
            System.out.println("Transform.getFormalParams(" + loop +
                               ").paramTypeToString(" + param.getType() +
                               ") returns " +
                               param.paramTypeToString(param.getType()));
            System.out.println("Transform.getFormalParams(" + loop +
                               ").getDescription() returns " +
                               param.getDescription());
            System.out.println("Transform.getFormalParams(" + loop +
                               ").isRequired() returns " + param.isRequired());
            System.out.println("Transform.getFormalParams(" + loop +
                               ").getDefaultValue() returns " +
                               param.getDefaultValue());
        }
    }

    public String getDescription()
    {
        return "This is a sample transform that takes a few parameters";
    }

    /**
     * Writes a fixed sample HTML page to the output.
     */
    public void transform(Transformable transformable, MarkupOutput output)
    {
        // Neither the transformable nor the parameter values are read, so the output is the same
        // on every call.
        output.append("<html><head><title>Web Bean Example</title>");
        output.append("</head><body bgcolor=white>");
        output.append("<p><font size=5 color=red><b>");
        output.append(" This is an example of Web Beans and Transforms.");
        output.append("</b></font></p>");
        output.append("</body></html>");
    }

    /**
     * The formal parameters defined for this class.
     */
    private FormalParameterImpl fontNameParam;
    private FormalParameterImpl fontSizeParam;

    /**
     * Sets parameters by position after dumping them. An IllegalArgumentException from a rejected
     * value is printed to standard error, and a ClassCastException is printed to standard output.
     */
    public static void main(String[] args)
    {
        SampleTransform sampleTransformIn = new SampleTransform();

        try
        {
            com.ralrerix.web.transform.Transform transformIn =
                (com.ralrerix.web.transform.Transform) sampleTransformIn;
            dumpTransform(transformIn);

            transformIn.getFormalParams().getFormalParameter(0).setValue(
                "Verdana");
            transformIn.getFormalParams().getFormalParameter(1).setValue(10);

            sampleTransformIn.dumpInternalParamValues();
        }
        catch (ClassCastException cce)
        {
            System.out.println(cce);
        }
        catch (java.lang.IllegalArgumentException iae)
        {
            System.err.println(iae);
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.transform.Transform#getSupportedBeanType()
     */
    public Class getSupportedBeanType()
    {
        // Reports ReportBean as the supported bean type, although transform itself never reads the
        // bean.
        return ReportBean.class;
    }
}
