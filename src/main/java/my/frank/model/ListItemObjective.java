/*
 * Parcelable objective list row whose constructor builds sortKey from the done flag, the label's
 * first character and a caller's suffix; the Parcel constructor must read fields in the order
 * writeToParcel writes them.
 */
package my.frank.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ListItemObjective implements Parcelable 
{
	public int		sortOrder;
	public String 	title;
	public String	notes;
	public String	label;
	public boolean 	done 	= false;
	public String	sortKey;
	public boolean  starred	= false;
	public boolean pinned	= false;


	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeInt(sortOrder);
		dest.writeString(title);
		dest.writeString( notes );
		dest.writeString( label );
		// done travels as an int and reads back true only when it equals 1; starred and pinned are
		// not written, so a parceled copy has both false.
		dest.writeInt(done ? 1 : 0);
		dest.writeString(sortKey);
	}


 
    public static final Parcelable.Creator<ListItemObjective> CREATOR = 
        new Parcelable.Creator<ListItemObjective>() {
            public ListItemObjective createFromParcel(Parcel in)
            {
                return new ListItemObjective(in);
            }
             
            public ListItemObjective[] newArray (int size)
            {
                return new ListItemObjective[size];
            }
        };
	
    /**
     * The content argument is stored as title.
     */
    public ListItemObjective(int sortOrder, String label, String content, String sortKeySuffix, String notes, boolean done )
	{
		this.sortOrder	= sortOrder;
		this.label      = label;
		this.title     = content;
		this.done		= done;
		this.notes      = notes;
		char	ch		= '\t';		// 가장 작은 index 2번째 key용
		// A null or empty label keeps the tab character, code 9, as the middle key part.
		if( label != null && !label.equals( "" ) )
			ch = label.charAt( 0 );
		// Example: done false, label "Work", suffix "12" gives "0 87 12"; done true with no label
		// gives "1 9 12".
		this.sortKey	= ( done ? "1" : "0" ) + " " + (int)ch + " " + sortKeySuffix;
	}
 
    private ListItemObjective(Parcel in)
	{
		sortOrder	= in.readInt();
		title 		= in.readString();
		notes      	= in.readString();
		label      	= in.readString();
		done 		= in.readInt() == 1;
		sortKey 	= in.readString();
    }
}
