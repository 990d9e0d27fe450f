/*
 * Plain holder for one quality choice: the header title, the button label, its bitrate, and
 * whether it was current when the list was built.
 */
package tv.branerex.menu;

public class ChoiceItem
{
    public String title;
    public String subtitle;
    public int bitrate;
    public Boolean selected;

    public      ChoiceItem(String title, String subtitle, int bitrate, Boolean selected)
    {
        this.title = title;
        this.subtitle = subtitle;
        this.bitrate = bitrate;
        this.selected = selected;
    }
}
