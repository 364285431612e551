/*
 * Parcelable value list row holding a sort order, title and content; the Parcel constructor reads
 * the three fields in the order writeToParcel writes them.
 */
package my.frank.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ListItemValue implements Parcelable 
{
	public int		sortOrder;
	public String 	title;
	public String	content;
	public boolean selected = false;
	public boolean pinned	= false;


	@Override
	public int describeContents() 
	{
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeInt( sortOrder );
		dest.writeString( title );
		// selected and pinned are not written, so an instance rebuilt from a parcel has both
		// false.
		dest.writeString( content );
	}


 
    public static final Creator<ListItemValue> CREATOR =
        new Creator<ListItemValue>() {
            public ListItemValue createFromParcel(Parcel in)
            {
                return new ListItemValue( in );
            }

            public ListItemValue[] newArray(int size)
            {
                return new ListItemValue[size];
            }
        };

    public ListItemValue( int sortOrder, String title, String content )
	{
		this.sortOrder		= sortOrder;
		this.title			= title;
		this.content		= content;
	}
 
    private ListItemValue(Parcel in)
	{
		this.sortOrder		= in.readInt();
		this.title			= in.readString();
		this.content		= in.readString();
    }
}
