package com.dravizo.view.uicomponents.radiobuton;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of color swatches from the course color array; a color that is not in the array
 * is added as an extra swatch when selected.
 */
public class ColorSelectionRadioGroup extends HorizontalScrollView {

    private List<ColorSelectionRadioButton> buttons;
    private List<Integer> colors;

    /**
     * Stays -1 until a swatch is checked; it is the index of that swatch in both buttons and
     * colors.
     */
    private int currentSelection = -1;

    private RadioGroup radioGroup;

    /**
     * Default constructor
     * @param context
     * @param attrs
     */
    public ColorSelectionRadioGroup(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Default constructor
     * @param context
     */
    public ColorSelectionRadioGroup(Context context){
        super(context);
    }

    /**
     * Default constructor
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public ColorSelectionRadioGroup(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
    }

    private void addColorButton(final int _index, int color) {

        //Create the ColorSelectionRadioButton
        ColorSelectionRadioButton colorSelectionRadioButton = new ColorSelectionRadioButton(this.getContext());

        colorSelectionRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton _buttonView, boolean _isChecked) {
                // Only the checked event is recorded, so the index always points at the last
                // swatch turned on.
                if(_isChecked){
                    ColorSelectionRadioGroup.this.currentSelection = _index;
                }
            }

        });


        //Set its color and size
        colorSelectionRadioButton.setColor(color); //Set its color

        //Set the default size
        int buttonSize = this.getResources().getDimensionPixelSize(R.dimen.default_square_button_size);

        //The size of the button is given by a square made of the default button size
        colorSelectionRadioButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize,buttonSize));

        //Add it to the list & radio groupe
        this.buttons.add(colorSelectionRadioButton);
        // buttons and colors are appended together, so one index is valid in both lists.
        this.colors.add(color);
        this.radioGroup.addView(colorSelectionRadioButton);
    }



    /**
     *
     * @return The index of the current selection
     */
    public int getCurrentSelection(){
        return this.currentSelection;
    }

    /**
     *
     * @return The currently selected color or null if none has been set
     */
    public @Nullable Integer getSelectedColor(){
        if(this.currentSelection == -1){
            return null;
        }
        else{
            return this.colors.get(this.currentSelection);
        }
    }


    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        this.setHorizontalScrollBarEnabled(false);

        // Everything is built here, so the lists stay null and selectColor throws until inflation
        // has finished.
        this.radioGroup = new RadioGroup(this.getContext());

        this.radioGroup.setOrientation(LinearLayout.HORIZONTAL);

        //Get the school course colors
        TypedArray schoolEventColorsTypedArray = this.getResources().obtainTypedArray(R.array.school_courses_color_ids);

        //Create the ArrayList which will contain the ColorButtons
        this.buttons = new ArrayList<>();
        this.colors = new ArrayList<>();
        //For each color
        for(int i=0; i<schoolEventColorsTypedArray.length(); i++){

            // A missing resource id gives -1, which is passed on to getColor as is.
            int colorResourceId = schoolEventColorsTypedArray.getResourceId(i, -1);
            //Create a color button in the ColorButton list
            this.addColorButton(i,AndroidUtils.getColor(this.getContext(),colorResourceId));
        }

        //Recycle the typedArray
        schoolEventColorsTypedArray.recycle();

        //Set the default size
        int ItemSize = this.getResources().getDimensionPixelSize(R.dimen.default_square_button_size);

        this.addView(this.radioGroup, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ItemSize));


    }




    /**
     * Selects the proper color or add it to the list
     * @param _color
     */
    public void selectColor(int _color){
        // Matches by color value, so a duplicate color in the array always selects the first
        // match.
        int colorIndex = this.colors.indexOf(_color);
        if(colorIndex == -1){
            int buttonIndex = this.buttons.size();
            this.addColorButton(buttonIndex, _color);
            this.buttons.get(buttonIndex).setChecked(true);
        } else {
            this.buttons.get(colorIndex).setChecked(true);
        }
    }



    public void selectIndex(int index) {
        // Indexes outside the list, or calls made before inflation, are ignored.
        if(this.buttons != null && index >= 0 && index <= buttons.size() - 1){
            this.buttons.get(index).setChecked(true);
        }
    }
}
