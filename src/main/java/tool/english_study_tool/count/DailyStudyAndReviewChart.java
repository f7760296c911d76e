package tool.english_study_tool.count;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import tool.com.MyLog;
import tool.com.ProjectCommon;

/**
 * Draws an XY line chart of newly learned, reviewed and pending-review word counts.
 */
public class DailyStudyAndReviewChart
{
	/** X values of the daily new words */
	private double[] m_DailyNewWordsxValues;
	
	/** Y values of the daily new words */
	private double[] m_DailyNewWordsyValues;
	
	/** X values of the daily reviewed words */
	private double[] m_DailyReviewWordsxValues;
	
	/** Y values of the daily reviewed words */
	private double[] m_DailyReviewWordsyValues;
   
	/** X values of the words to review in the coming days */
	private double[] m_NextDaysReviewWordsxValues;
	
	/** Y values of the words to review in the coming days */
	private double[] m_NextDaysReviewWordsyValues;
	
	/** Top title */
	private String m_TopTitle="";

	/** X axis title */
	private String m_XTitle="";

	/** Y axis title */
	private String m_YTitle="";
	
	/** New words series title */
	private String m_NewWordChartTile="\u65b0\u5b66\u4e60\u5355\u8bcd\u6570";
	
	/** Reviewed words series title */
	private String m_ReviewWordChartTile="\u5df2\u590d\u4e60\u5355\u8bcd\u6570";
	
	/** Pending review words series title */
	private String m_NextDaysChartTile="\u5f85\u590d\u4e60\u5355\u8bcd\u6570";
	
	/** New words line color */
	private int m_NewWordChartColor=Color.BLUE;
	
	/** Reviewed words line color */
	private int m_ReviewWordChartColor=Color.rgb(102, 204, 153);
	
	/** Pending review words line color */
	private int m_NextDaysChartColor=Color.RED;
	
	/** New words point style */
	private PointStyle m_NewWordPointStyle=PointStyle.DIAMOND;
	/** Reviewed words point style */
	private PointStyle m_ReviewWordPointStyle=PointStyle.CIRCLE;
	/** Pending review words point style */
	private PointStyle m_NextDaysPointStyle=PointStyle.SQUARE;
	
	/** Context */
	private Context m_MyContext;
	
	/**
	 * Constructor
	 * @param context
	 */
	public DailyStudyAndReviewChart(Context context)
	{
		m_MyContext=context;
	}
	
	/**
	 * Returns the chart view, or null if loading the data failed
	 * @return
	 */
	public View GetChartView()
	{
		ProjectCommon pCommon=ProjectCommon.shared(m_MyContext);
		long Last14DaysSeconds[]=pCommon.GetLastDaySeconds(14);
		int DayNum=Last14DaysSeconds.length;
		m_DailyNewWordsxValues=new double[DayNum];
		m_DailyNewWordsyValues=new double[DayNum];
		m_DailyReviewWordsxValues=new double[DayNum];
		m_DailyReviewWordsyValues=new double[DayNum];
		
		long Next14DaySeconds[]=pCommon.GetNextDaySeconds(14);
		m_NextDaysReviewWordsxValues=new double[Next14DaySeconds.length];
		m_NextDaysReviewWordsyValues=new double[Next14DaySeconds.length];
		
		
		// All counts are read inside one transaction; EndTransaction in finally runs on every
		// path, including the early return.
		pCommon.m_DBHelper.BeginTransaction();
		try
		{
			for(int i=0;i<DayNum;i++)
			{
				long tempdayseconds=Last14DaysSeconds[i];
				
				m_DailyNewWordsxValues[i]=i;
				// The last entry of Last14DaysSeconds is taken as today, so this order must run
				// oldest to newest; GetTodayXValue relies on the same rule.
				if(i==DayNum-1)
				{
					MyLog.log("dbhelper.GetTodayAddWordCount(tempdayseconds)", MyLog.I);
					m_DailyNewWordsyValues[i]=pCommon.m_DBHelper.GetTodayAddWordCount(tempdayseconds); 
				}
				else
				{
					m_DailyNewWordsyValues[i]=pCommon.m_DBHelper.GetOneDayAddWordCount(tempdayseconds);	
				}
				
				m_DailyReviewWordsxValues[i]=i;
				m_DailyReviewWordsyValues[i]=pCommon.m_DBHelper.GetOneDayReviewWordsCount(tempdayseconds);
			}
			// The future series starts on today's x value so the lines join
			for(int i=0;i<Next14DaySeconds.length;i++)
			{
				long tempdayseconds=Next14DaySeconds[i];
				
				// Future x values continue from today's x, so index 0 shares today's point. With
				// 14 past days today is x=13 and the future series runs from x=13 upward, one step
				// per day.
				m_NextDaysReviewWordsxValues[i]=DayNum+i-1;
				// Only index 0 (today's x) and index 1 use combined counts; every later day uses
				// that day's own pending count.
				if(i==0)
					m_NextDaysReviewWordsyValues[i]=pCommon.m_DBHelper.GetReviewWordsCount("all");
				else if(i==1)
					m_NextDaysReviewWordsyValues[i]=pCommon.m_DBHelper.GetTodayNeedReviewWordsCount()-pCommon.m_DBHelper.GetReviewWordsCount("review")+pCommon.m_DBHelper.GetOneDayNeedReviewWordsCount(tempdayseconds);
				else
					m_NextDaysReviewWordsyValues[i]=pCommon.m_DBHelper.GetOneDayNeedReviewWordsCount(tempdayseconds);
			}
			pCommon.m_DBHelper.SetTransactionSuccessful();
		} catch (Exception e) 
		{
			MyLog.ExceptionLog(e);
			// Any failure while reading returns null before SetTransactionSuccessful is reached,
			// so callers must handle a null view.
			return null;
		}
		finally
		{
			pCommon.m_DBHelper.EndTransaction();
		}
		
		XYMultipleSeriesDataset dataset = buildDataset();
		// buildRenderer reads the x arrays for its labels, so it must run after the arrays are
		// filled above.
		XYMultipleSeriesRenderer renderer = buildRenderer(true);
		
		double MinX=GetMinXValue();
		double MaxX=GetMaxXValue();
		double todayX=GetTodayXValue();
		double MinY=GetMinYValue();
		double MaxY=GetMaxYValue();
		// The first view shows five days either side of today, the Y top gets one sixth of
		// headroom and panning may go four steps past the data. With today at x=13, MaxY=60 and x
		// from 0 to 26: view 8 to 18, Y top 70, pan -4 to 30.
		setChartSettings(renderer, m_TopTitle, m_XTitle,	m_YTitle, todayX-5, todayX+5,MinY, MaxY/6+MaxY, MinX-4, MaxX+4, Color.BLACK, Color.BLACK);
		return ChartFactory.getLineChartView(m_MyContext,dataset, renderer);
	}

	/**
	 * Returns the largest x value in the data
	 * @return
	 */
	protected double GetMaxXValue()
	{
		// Starting at 0, the result is never below 0, even when every x value is smaller.
		double MaxX=0;
		
		for(int i=0;i<m_DailyNewWordsxValues.length;i++)
		{
			if(m_DailyNewWordsxValues[i]>MaxX)
				MaxX=m_DailyNewWordsxValues[i];
		}
		for(int i=0;i<m_DailyReviewWordsxValues.length;i++)
		{
			if(m_DailyReviewWordsxValues[i]>MaxX)
				MaxX=m_DailyReviewWordsxValues[i];
		}
		for(int i=0;i<m_NextDaysReviewWordsxValues.length;i++)
		{
			if(m_NextDaysReviewWordsxValues[i]>MaxX)
				MaxX=m_NextDaysReviewWordsxValues[i];
		}
		return MaxX;
	}
	
	/**
	 * Returns the smallest x value in the data
	 * @return
	 */
	protected double GetMinXValue()
	{
		// Starting at 0, the result is never above 0, so with the x values set here it is always
		// 0.
		double MinX=0;
		
		
		for(int i=0;i<m_DailyNewWordsxValues.length;i++)
		{
			if(m_DailyNewWordsxValues[i]<MinX)
				MinX=m_DailyNewWordsxValues[i];
		}
		for(int i=0;i<m_DailyReviewWordsxValues.length;i++)
		{
			if(m_DailyReviewWordsxValues[i]<MinX)
				MinX=m_DailyReviewWordsxValues[i];
		}
		for(int i=0;i<m_NextDaysReviewWordsxValues.length;i++)
		{
			if(m_NextDaysReviewWordsxValues[i]<MinX)
				MinX=m_NextDaysReviewWordsxValues[i];
		}
		return MinX;
	}
	
	/**
	 * Returns the x value of today
	 * @return
	 */
	protected double GetTodayXValue()
	{
		// Requires GetChartView to have filled the arrays with at least one day, or this throws.
		return m_DailyNewWordsxValues[m_DailyNewWordsxValues.length-1];
	}
	
	/**
	 * Returns the largest y value in the data
	 * @return
	 */
	protected double GetMaxYValue()
	{
		// Starting at 0, the result is never negative; with all counts at 0 it stays 0, and
		// setChartSettings then widens the Y range.
		double MaxY=0;
		
		for(int i=0;i<m_DailyNewWordsyValues.length;i++)
		{
			if(m_DailyNewWordsyValues[i]>MaxY)
				MaxY=m_DailyNewWordsyValues[i];
		}
		for(int i=0;i<m_DailyReviewWordsyValues.length;i++)
		{
			if(m_DailyReviewWordsyValues[i]>MaxY)
				MaxY=m_DailyReviewWordsyValues[i];
		}
		for(int i=0;i<m_NextDaysReviewWordsyValues.length;i++)
		{
			if(m_NextDaysReviewWordsyValues[i]>MaxY)
				MaxY=m_NextDaysReviewWordsyValues[i];
		}
		
		return MaxY;
	}
	
	/**
	 * Returns the smallest y value in the data
	 * @return
	 */
	protected double GetMinYValue()
	{
		// Starting at 0, the result is never above 0, so the Y axis always includes 0.
		double MinY=0;
		
		for(int i=0;i<m_DailyNewWordsyValues.length;i++)
		{
			if(m_DailyNewWordsyValues[i]<MinY)
				MinY=m_DailyNewWordsyValues[i];
		}
		for(int i=0;i<m_DailyReviewWordsyValues.length;i++)
		{
			if(m_DailyReviewWordsyValues[i]<MinY)
				MinY=m_DailyReviewWordsyValues[i];
		}
		for(int i=0;i<m_NextDaysReviewWordsyValues.length;i++)
		{
			if(m_NextDaysReviewWordsyValues[i]<MinY)
				MinY=m_NextDaysReviewWordsyValues[i];
		}
		return MinY;
	}
	
	/**
	 * Builds the dataset with the three series
	 * @return XYMultipleSeriesDataset
	 */
	protected XYMultipleSeriesDataset buildDataset()
	{
		// Series are added in a fixed order; buildRenderer adds its styles in that same order
		// because renderers are matched to series by index.
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries series = new XYSeries(m_NewWordChartTile);
		for (int k = 0; k < m_DailyNewWordsxValues.length; k++)
			series.add(m_DailyNewWordsxValues[k],m_DailyNewWordsyValues[k]);
		dataset.addSeries(series);
		
		series = new XYSeries(m_ReviewWordChartTile);
		for (int k = 0; k < m_DailyReviewWordsxValues.length; k++)
			series.add(m_DailyReviewWordsxValues[k],m_DailyReviewWordsyValues[k]);
		dataset.addSeries(series);
		
		series = new XYSeries(m_NextDaysChartTile);
		for (int k = 0; k < m_NextDaysReviewWordsxValues.length; k++)
			series.add(m_NextDaysReviewWordsxValues[k],m_NextDaysReviewWordsyValues[k]);
		dataset.addSeries(series);
		
		
		return dataset;
	}

	/**
	 * Builds the renderer for the three series and the day labels of the x axis
	 * 
	 * @param fill whether the points are filled
	 * @return XYMultipleSeriesRenderer
	 */

	protected XYMultipleSeriesRenderer buildRenderer(boolean fill)
	{
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		// New words series style
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(m_NewWordChartColor);
		r.setPointStyle(m_NewWordPointStyle);
		r.setFillPoints(fill);
		renderer.addSeriesRenderer(r);

		// Reviewed words series style
		r = new XYSeriesRenderer();
		r.setColor(m_ReviewWordChartColor);
		r.setPointStyle(m_ReviewWordPointStyle);
		r.setFillPoints(fill);
		renderer.addSeriesRenderer(r);
		
		// Pending review words series style
		r = new XYSeriesRenderer();
		r.setColor(m_NextDaysChartColor);
		r.setPointStyle(m_NextDaysPointStyle);
		r.setFillPoints(fill);
		renderer.addSeriesRenderer(r);

		// Label each x value relative to today
		double MinX=GetMinXValue();
		double MaxX=GetMaxXValue();
		double todayX=GetTodayXValue();
		for(double i=MinX;i<=MaxX;i=i+1)
		{
			// Today gives 0, earlier days positive and later days negative values. With today at
			// 13, x=10 gives 3 and x=16 gives -3.
			int dist=(int)(todayX-i);
			// Distances 0, 1 and 2 on either side get fixed labels; larger distances use the day
			// count followed by a suffix.
			if(dist==0)
			{
				renderer.addXTextLabel(i, "\u4eca\u5929");
			}
			else if(dist>0)
			{
				if(dist==1)
				{
					renderer.addXTextLabel(i, "\u6628\u5929");
				}
				else if(dist==2)
				{
					renderer.addXTextLabel(i, "\u524d\u5929");
				}
				else
				{
					renderer.addXTextLabel(i, dist+"\u5929\u524d");
				}
			}
			else
			{
				dist=Math.abs(dist);
				if(dist==1)
				{
					renderer.addXTextLabel(i, "\u660e\u5929");
				}
				else if(dist==2)
				{
					renderer.addXTextLabel(i, "\u540e\u5929");
				}
				else
				{
					renderer.addXTextLabel(i, dist+"\u5929\u540e");
				}
			}
		}

		return renderer;
	}

	/**
	 * Applies the axis and display settings of the chart
	 * 
	 * @param renderer
	 *            XYMultipleSeriesRenderer
	 * @param topTitle
	 *            chart title
	 * @param xTitle
	 *            X axis title
	 * @param yTitle
	 *            Y axis title
	 * @param xMin
	 *            smallest shown X value
	 * @param xMax
	 *            largest shown X value
	 * @param yMin
	 *            smallest shown Y value
	 * @param yMax
	 *            largest shown Y value
	 * @param xPanMin
	 *            lower X pan limit
	 * @param xPanMax
	 *            upper X pan limit
	 * @param axesColor
	 *            axes color
	 * @param labelsColor
	 *            labels color
	 */

	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String topTitle, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, double xPanMin, double xPanMax, int axesColor,
			int labelsColor)
	{
		renderer.setChartTitle(topTitle);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		// Keep the Y range non-empty
		renderer.setYAxisMax(yMax <= yMin ? yMin + 1 : yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		// Left and bottom margins are converted from dip so the Y labels and the rotated X labels
		// fit on any density.
		int margin[]={15,ProjectCommon.shared(m_MyContext).dip2px(35),ProjectCommon.shared(m_MyContext).dip2px(40),15};// top, left, bottom, right
		renderer.setMargins(margin);
		
		renderer.setShowGrid(true);
		renderer.setPanEnabled(true,false);// pan along X only
		
		renderer.setXLabels(0);// X uses the custom day labels only
		renderer.setShowCustomTextGrid(true);
		renderer.setYLabels(10);
		 renderer.setPointSize(3);
		 renderer.setLabelsTextSize(ProjectCommon.shared(m_MyContext).sp2px(12));
		
		 renderer.setXLabelsAngle(45);
		 // Y pan limits use the given yMin and yMax; with panning along X only, they do not move
		 // the view.
		 renderer.setPanLimits(new double[]{xPanMin,xPanMax,yMin,yMax});
		 renderer.setMarginsColor(Color.WHITE);
		 renderer.setBackgroundColor(Color.TRANSPARENT);
		 renderer.setApplyBackgroundColor(true);
		 renderer.setZoomEnabled(false,true);// no X zoom
		 renderer.setXLabelsAlign(Paint.Align.LEFT);
		 renderer.setYLabelsAlign(Paint.Align.RIGHT);
		 renderer.setLegendTextSize(ProjectCommon.shared(m_MyContext).sp2px(12));
	}
}
