package com.dravizo.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.utils.tuple.Tuple2NN;

import java.util.ArrayList;
import java.util.List;

/**
 * Each section takes one header row plus ceil(size / columnsNumber) grid rows; sections with empty
 * or null lists take no rows at all.
 */
public abstract class AbstractSectionnedGridArrayAdapter<T> extends OLLArrayAdapter<Object> {



	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_GRID_LINE = 1;


	private final List<Tuple2NN<String, List<T>>> currentContent = new ArrayList<>();

	private final int gridElementHeight;
	private int columnsNumber = 1;


	public AbstractSectionnedGridArrayAdapter(Context _context, int _gridElementHeight) {
		super(_context, android.R.layout.simple_list_item_1);
		this.gridElementHeight = _gridElementHeight;
	}


	@Override
	public final int getViewTypeCount(){
		return 2;
	}




	@Override
	@NonNull
	public View ollGetView(int position, View convertView, ViewGroup parent) {

		Object item = this.getItem(position);
		assert(item != null);

		View result;
		if(this.getItemViewType(position) == VIEW_TYPE_HEADER){
			String headerTitle = item.toString();
			result = this.getHeaderView(convertView, parent, headerTitle);
		}
		else{
			LinearLayout lineView;
			if(convertView == null){
				lineView = new LinearLayout(this.getContext());
				result = lineView;
				lineView.setOrientation(LinearLayout.HORIZONTAL);
				this.fillLineViewWithPlaceHolders(lineView);
			}
			else{
				lineView = (LinearLayout)convertView;
				result = lineView;
				//if the views have a different number of columns than current settings
				if(lineView.getChildCount() != this.columnsNumber){
					//we restart adding elements
					lineView.removeAllViews();
					this.fillLineViewWithPlaceHolders(lineView);
				}
			}

			@SuppressWarnings("unchecked")
			List<T> elementsToFill = (List<T>)item;
			for(int i=0; i<lineView.getChildCount(); i++){
				View view = lineView.getChildAt(i);
				//check list length
				if(elementsToFill.size() > i){
					//si taille coordonne, on fait l'enfant visible et on le met a jour
					view.setVisibility(View.VISIBLE);
					this.updateViewWithItem(view, elementsToFill.get(i));
				}
				else{
					//sinon on le cache
					view.setVisibility(View.INVISIBLE);
				}
			}
		}


		return result;
	}


	//////////////////////
	///////////////////// METHODS TO OVERRIDE
	/////////////////////





	/**
	 * This method should return a view configured with an optional convertView
	 * @param _convertView
	 * @param parent
	 * @param _headerText
	 * @return the header view
	 */
	public View getHeaderView(View _convertView, ViewGroup parent, String _headerText){
		return SlidingTitleListViewAdapter.getDefaultTitleView(this.getContext(), _convertView, parent, _headerText);
	}





	protected abstract View createGridElementView();

	protected abstract void updateViewWithItem(View _view, T _object);


	//////////////////////////
	///////////////////// PUBLIC METHODS
	//////////////////////////

	public void setColumnsNumber(int _columnsNumber) {
		this.columnsNumber = _columnsNumber;
		this.notifyDataSetChanged();
	}

	public void setContent(List<Tuple2NN<String, List<T>>> _content) {
		this.currentContent.clear();
		this.currentContent.addAll(_content);
		this.notifyDataSetChanged();
	}



	//////////////////////////
	///////////////////// OVERWRITTEN METHODS
	//////////////////////////




	/**
	 * @param _list
	 * @return the number of grid lines needed to display the list
	 */
	private int getListRowsCount(List<T> _list) {
		int result = 0;
		if(_list != null){
			// Rounds up: 7 items in 3 columns take 7 / 3 = 2 full lines plus 1 partial line, so 3
			// lines.
			result = _list.size() / this.columnsNumber;
			if(_list.size() % this.columnsNumber != 0){
				result += 1;
			}
		}
		return result;
	}


	@Override
	public final int getCount() {
		int result = 0;
		for(Tuple2<String, List<T>> tuple : this.currentContent){
			int count = this.getListRowsCount(tuple.get2());
			//if this line has some lines to count for
			if(count != 0){
				result += count + 1; //+ add the header
			}
		}
		return result;
	}


	/**
	 * Parse the content until it finds the correct position in content to return the correct element:
	 * the section title for a header, or the list of elements displayed in a grid line
	 *
	 * @see android.widget.Adapter#getItem(int)
	 *
	 */
	@Override
	public Object getItem(int _position){
		// A position past the end returns an empty string.
		Object result = "";


		int spaceScanned = 0;
		parse:{
			for(Tuple2<String, List<T>> tuple : this.currentContent){

				List<T> tupleList = tuple.get2();
				int count = this.getListRowsCount(tupleList);
				//if this line has some lines to count for
				if(count != 0){

					//the header comes first in every section
					if(spaceScanned >= _position){
						result = tuple.get1();
						break parse;
					}
					else if(spaceScanned + count < _position){
						//skip this tuple
						spaceScanned += count + 1;
					}
					else{
						//here we know the elements are in this tuple

						List<T> visibleList = new ArrayList<>();

						//we get the indexOffset, the index from which we start parsing the list
						int visibleElementsStartIndex = tupleList.size();
						// the size is padded up to a full last line
						if(tupleList.size() % this.columnsNumber != 0){
							// Pads the size up to a whole line; for example 7 items in 3 columns
							// pad to 9. Then it steps back one line for each row after this
							// position: with count 3 and spaceScanned 0, position 2 gives 9 - (3 -
							// 2 + 1) * 3 = 3, so the items at indexes 3 to 5.
							visibleElementsStartIndex += this.columnsNumber - tupleList.size() % this.columnsNumber;
						}
						visibleElementsStartIndex -= ((spaceScanned + count) - _position + 1) * this.columnsNumber;
						//make sure the result is never lower than 0
						visibleElementsStartIndex = Math.max(0, visibleElementsStartIndex);

						//now construct the list of the visible element in that line
						for(int j = visibleElementsStartIndex; (j<visibleElementsStartIndex + this.columnsNumber) && (j<tupleList.size()); j++){
							visibleList.add(tupleList.get(j));
						}

						result = visibleList;
						break parse;
					}
				}

			}
		}

		return result;
	}



	@Override
	public int getItemViewType(int _position) {
		int result = VIEW_TYPE_HEADER;

		int sectionsScanned = 0;
		parse:{
			for(Tuple2<String, List<T>> tuple : this.currentContent){

				int listRowsCount = this.getListRowsCount(tuple.get2());
				if(listRowsCount != 0){

					// Follows the same layout as getItem: the header is at the section start and
					// grid rows follow it, up to and including spaceScanned + count.
					if(sectionsScanned >= _position){
						//so we know at this first step we are parsing header
						result = VIEW_TYPE_HEADER;
						break parse;
					}
					else{
						sectionsScanned += listRowsCount;

						if(sectionsScanned >= _position){
							//if we parse the last line grid wile we search according to the position, we return grid line
							result = VIEW_TYPE_GRID_LINE;
							break parse;
						}
						else{
							sectionsScanned += 1;	//and add 1 to count the header
						}
					}
				}
			}
		}
		return result;
	}

	private void fillLineViewWithPlaceHolders(LinearLayout _lineView) {
		for(int i=0; i<this.columnsNumber; i++){
			// Zero width with weight 1 gives every cell the same share of the row width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, this.gridElementHeight);
			params.weight = 1;
			_lineView.addView(this.createGridElementView(), params);
		}
	}






}
