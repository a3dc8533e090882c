package com.ralrerix.web.objects;

/**
 * The settings of a subscription content that tell how it is delivered: its format, its format
 * mode and whether it is compressed.
 *
 * @see WebSubscriptionContent
 */
public interface WebSubscriptionContentProperties
{
    /**
     * @return the format the content is delivered in.
     */
    public WebSubscriptionContentFormat getFormat();

    /**
     * Sets the format the content is delivered in.
     *
     * @param format the content format.
     */
    public void setFormat(WebSubscriptionContentFormat format);

    /**
     * @return the format mode of the content.
     */
    public int getFormatMode();

    /**
     * Sets the format mode of the content.
     *
     * @param formatMode the format mode.
     */
    public void setFormatMode(int formatMode);

    /**
     * @return true if the delivered content is compressed.
     */
    public boolean isFormatCompressed();

    /**
     * Sets whether the delivered content is compressed.
     */
    public void setCompressed(boolean compressed);
}
