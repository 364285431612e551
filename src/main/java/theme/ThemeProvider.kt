/*
 * Builds ScheduleWeeklyTheme objects from a palette number. createTheme picks fourteen fixed style
 * values for the palette, then adds a corner radius that depends on useRadius and the Android
 * version. It passes these, together with the widget id, year and week, to the ScheduleWeeklyTheme
 * constructor. defaultTheme reads a stored value through getWidgetThemeFromPrefs and maps it onto
 * one of two palettes. Resources and shared preferences are fetched lazily from the Context given
 * at construction.
 */
package theme

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.os.Build

import androidx.core.content.res.ResourcesCompat

import app.calendar3.getWidgetThemeFromPrefs
import app.schedule.ScheduleWeeklyTheme

import my.Frank.R

class ThemeProvider(private val context:Context) {
    /**
     * Fetched once from the Context on first use. It is read by the fallback palette branch and by
     * the corner radius step.
     */
    private val resources: Resources by lazy(
        fun (): android.content.res.Resources {
            return   context.getResources()
        }

    )
    /**
     * Created on first access from the private preference file named "preference".
     */
    private val preferences: SharedPreferences by lazy(
        fun (): android.content.SharedPreferences {
            return   context.getSharedPreferences("preference", Context.MODE_PRIVATE)

        }

    )



    /**
     * widgetTheme selects palette 1 to 6; any other value, including 0, takes the default branch.
     * A nonzero useRadius turns corners on; appWidgetId, selectedYear and selectedWeekOfYear pass through unchanged.
     */
    fun createTheme(widgetTheme:Int,
                    appWidgetId:Int,
                    selectedYear:Int,
                    selectedWeekOfYear:Int,
                    useRadius:Int):ScheduleWeeklyTheme {
        
        
        
        // Stays 0 unless useRadius is nonzero. Every branch of the when below assigns all fourteen
        // other values, so their zero starting values never reach the result.
        var  cornerRadius:Int =0
        var  colorPrimary:Int =0
        var  secondaryColor:Int =0
        var   todayBg:Int =0;
        var  showIcons:Boolean = false;
        var  todayFg =0;
        var newEventBg =0;
        var  newEventFg =0;
        var eventDotColor =0;
        var  weekdayTextColor =0;
        var saturdayColor =0;
        var  sundayColor =0;
        var dayBgColor =0;
        var   primaryTextColor=0;
        var   backgroundOpacity =0;
        
        // Palettes 1 and 3 are the only ones with icons on and background opacity 75. Every other
        // palette, including the fallback, uses opacity 100 with icons off.
        when (widgetTheme) {
            1 -> {
                dayBgColor =Color.parseColor("#f2f2f2")
                todayBg =Color.parseColor("#fff3cd")
                todayFg =Color.parseColor("#353535")
                // Color.parseColor reads eight-digit strings as alpha followed by red, green and
                // blue, so the event dot colours in this palette and in every other palette carry
                // their own alpha.
                eventDotColor =Color.parseColor("#a0353535")
                newEventBg  =Color.parseColor("#353535")
                weekdayTextColor =Color.parseColor("#353535")
                saturdayColor =Color.parseColor("#01579B")
                sundayColor =Color.parseColor("#CD171E")
                newEventFg =Color.parseColor("#454545")
                
                primaryTextColor =Color.parseColor("#353535");
                
                showIcons =true;
                backgroundOpacity = 75;
                colorPrimary = Color.WHITE
                secondaryColor = Color.WHITE
                
                
            }
            2 ->{
                colorPrimary = Color.parseColor("#3b5998");
                secondaryColor = Color.parseColor("#212121");
                
                dayBgColor = Color.parseColor("#191919");
                
                todayBg = Color.parseColor("#25313c");
                eventDotColor =Color.parseColor("#a0FFFFFF");
                saturdayColor =Color.parseColor("#a6b8d4");
                sundayColor =Color.parseColor("#ff4545");
                newEventFg =Color.parseColor("#909090");
                primaryTextColor =Color.parseColor("#ffffff");
                
                backgroundOpacity =100
                showIcons =false;
                todayFg= Color.WHITE
                newEventBg= Color.WHITE
                weekdayTextColor = Color.WHITE
            }
            
            3 -> {
                // Palette 3 matches palette 2 in todayBg, eventDotColor, saturdayColor, newEventFg
                // and its white foregrounds. It differs in its black primary and secondary
                // colours, its day background, its sundayColor, and in having icons on with
                // opacity 75.
                dayBgColor = Color.parseColor("#0D0D0D");
                
                todayBg = Color.parseColor("#25313c");
                eventDotColor= Color.parseColor("#a0FFFFFF");
                saturdayColor=Color.parseColor("#a6b8d4");
                sundayColor=Color.parseColor("#F43636");
                newEventFg=Color.parseColor("#909090");
                
                showIcons=true;
                backgroundOpacity=75;
                colorPrimary= Color.BLACK
                secondaryColor= Color.BLACK
                todayFg= Color.WHITE
                newEventBg= Color.WHITE
                weekdayTextColor= Color.WHITE
                primaryTextColor= Color.WHITE
                
                
            }
            4 -> {
                colorPrimary=Color.parseColor("#35807D");
                dayBgColor=Color.parseColor("#f7f7f7");
                
                todayBg=Color.parseColor("#F5F1DF");
                todayFg=Color.parseColor("#F5F1DF");
                eventDotColor=Color.parseColor("#A0F5F1DF");
                newEventBg=Color.parseColor("#F5F1DF");
                
                weekdayTextColor=Color.parseColor("#B07685");
                
                saturdayColor=Color.parseColor("#35807D");
                
                sundayColor=Color.parseColor("#FF6B6B");
                
                newEventFg=Color.parseColor("#CEA0A8");
                
                primaryTextColor=Color.parseColor("#35807D");
                
                backgroundOpacity=100;
                showIcons=false;
                secondaryColor= Color.WHITE
                
                
            }
            5 -> {
                colorPrimary=Color.parseColor("#FB73A3");
                
                secondaryColor=Color.parseColor("#FBEFFB");
                
                dayBgColor=Color.parseColor("#FFFAFF");
                
                todayBg=Color.parseColor("#FABED3");
                
                todayFg=Color.parseColor("#FBF2FB");
                
                eventDotColor=Color.parseColor("#A0FBF2FB");
                
                newEventBg=Color.parseColor("#FBF2FB");
                
                weekdayTextColor=Color.parseColor("#BC0D35");
                
                saturdayColor=Color.parseColor("#147CBA");
                sundayColor=Color.parseColor("#8D0205")
                newEventFg=Color.parseColor("#DE264C");
                primaryTextColor=Color.parseColor("#BC0D35");
                
                backgroundOpacity=100;
                showIcons=false;
                
                
            }
            6 -> {
                colorPrimary=Color.parseColor("#8CBEB2");
                secondaryColor=Color.parseColor("#5C4B51");
                dayBgColor=Color.parseColor("#5B444B");
                todayBg=Color.parseColor("#4D363D");
                
                todayFg=Color.parseColor("#FCFBD0");
                
                eventDotColor=Color.parseColor("#A0FCFBD0");
                
                newEventBg=Color.parseColor("#FCFBD0");
                
                weekdayTextColor=Color.parseColor("#F2EBBF");
                saturdayColor=Color.parseColor("#F3B562");
                sundayColor=Color.parseColor("#F06060");
                newEventFg=Color.parseColor("#F3ECC0");
                primaryTextColor=Color.parseColor("#FCFBD0");
                backgroundOpacity=100;
                showIcons=false;
                
            }
            
            else->{
                // This is the only palette whose primary colour comes from app resources rather
                // than a literal; it is resolved with a null Theme.
                colorPrimary=  ResourcesCompat.getColor(resources,R.color.primary, null);
                dayBgColor=Color.parseColor("#f6f6f6");
                todayBg=Color.parseColor("#fff3cd");
                eventDotColor=Color.parseColor("#A0FFFFFF");
                saturdayColor=Color.parseColor("#01579b");
                sundayColor=Color.parseColor("#f43636");
                newEventFg=Color.parseColor("#909090")
                primaryTextColor=Color.parseColor("#202020")
                weekdayTextColor= Color.BLACK
                backgroundOpacity=100
                showIcons=false
                secondaryColor= Color.WHITE
                todayFg= Color.WHITE
                newEventBg= Color.WHITE
                
            }
            
        }
        
        // Any nonzero value turns corners on; a useRadius of 0 leaves cornerRadius at 0 on every
        // Android version.
        if (useRadius != 0) {
            // system_app_widget_background_radius exists only from API 31 (S) onward, so older
            // versions fall back to a fixed 5.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                
                // System widget corner radius converted from pixels to dp
                val  cornerRadiusFloat =  resources.getDimension(android.R.dimen.system_app_widget_background_radius) / resources.displayMetrics.density
                // toInt truncates toward zero. For example, 45 px at density 2.75 gives 16.36 dp,
                // which is stored as 16.
                cornerRadius = cornerRadiusFloat.toInt();
            } else {
                
                cornerRadius = 5
            }
        }
        
        
        // The argument order differs from createTheme's parameters: selectedWeekOfYear is passed
        // before appWidgetId, and selectedYear comes last. The literal 0 and 100 values sit at
        // fixed constructor positions and never change with the palette.
        return ScheduleWeeklyTheme(widgetTheme, cornerRadius, colorPrimary, secondaryColor, dayBgColor, todayBg,
            backgroundOpacity, showIcons, 0, 100, todayFg, eventDotColor, newEventBg, weekdayTextColor, saturdayColor,
            sundayColor, newEventFg, primaryTextColor, 100, 100, 100, selectedWeekOfYear, appWidgetId,
            selectedYear)
    }

    
    fun defaultTheme():ScheduleWeeklyTheme{
        // A stored value of 1 maps to palette 0, which falls through to the else branch. Any other
        // stored value maps to palette 2. Widget id, year and week are all 0, and a useRadius of 0
        // gives square corners.
        return createTheme(if (getWidgetThemeFromPrefs(context) == 1) 0 else 2, 0, 0, 0, 0);
    }
}
