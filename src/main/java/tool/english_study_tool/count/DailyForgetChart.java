/*
 * Builds a three-series AChartEngine line chart of word retention by day, where x is a day offset
 * with 0 as today and negative values in the past. InitData fills parallel x and y lists inside
 * one database transaction on the shared ProjectCommon helper: stored past counts, projected
 * future values and a fixed reference curve. buildDataset, buildRenderer and the min/max scans
 * only read those lists, so InitData must run before them; GetChartView does this on every call.
 * The static ReCountForgetLog separately rebuilds stored forget logs for recent days.
 */
package tool.english_study_tool.count;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;

public class DailyForgetChart 
{
	// Declare and initial chart properties  	
	private String m_TopTitle = "";
	private String m_XTitle = ""; 
	private String m_YTitle = "";	
	
	/**
	 * Index i of the titles, m_Colors, m_PointStyles and the x/y lists all describe the same
	 * series, so all must keep the same order and at least three entries.
	 */
	private String[] m_ChartTitles = {"你近期的遗忘曲线", "如果不再复习，你未来的遗忘曲线", "不复习的遗忘曲线（艾宾浩斯遗忘曲线）"};
	private int[] m_Colors = new int[]{Color.RED, Color.rgb(102, 204, 153), Color.BLUE};
	private PointStyle[] m_PointStyles = new PointStyle[]{PointStyle.CIRCLE, PointStyle.DIAMOND, PointStyle.SQUARE};
	/**
	 * Each list entry is one series; the x and y arrays at the same index must have equal lengths,
	 * because buildDataset pairs them by position.
	 */
	private List<double[]> m_xValues = new ArrayList<double[]>();
	private List<double[]> m_yValues = new ArrayList<double[]>();
	/**
	 * Y positions that get custom percent labels; it stays empty until InitData sets 0 to 100 in
	 * steps of 10.
	 */
	private double[] m_yLabels = new double[]{};
	private Context m_MyContext;
	
	public DailyForgetChart(Context context)
	{
		m_MyContext = context;
	}
	
	public void InitData(Context context) throws MyException.MyDBException
	{	
		// Clearing first lets GetChartView rebuild the lists on each call instead of appending
		// more series.
		m_xValues.clear();
		m_yValues.clear();
		m_yLabels = new double[]{0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
		ProjectCommon pCommon = ProjectCommon.shared(context);
		// All reads share one transaction, which is marked successful only after every query has
		// passed; EndTransaction in finally closes it on both paths.
		pCommon.m_DBHelper.BeginTransaction();
		try
		{
		long FirstDaySeconds = pCommon.m_DBHelper.GetFirstStudyDay();
		ArrayList<Long> LastEffectiveDaysSeconds = new ArrayList<Long>();
		// With no first study day (value 0 or less) both day lists stay empty, so the two fill
		// loops below never run.
		if (FirstDaySeconds > 0) LastEffectiveDaysSeconds = pCommon.GetLastEffectiveDaySeconds(14, FirstDaySeconds);
		int LastDayNum = LastEffectiveDaysSeconds.size();
		long Next14DaySeconds[] = {};
		if (FirstDaySeconds > 0) Next14DaySeconds = pCommon.GetNextDaySeconds(14);
		int NextDayNum = Next14DaySeconds.length;
		if (FirstDaySeconds > 0)
		{			
			m_xValues.add(new double[LastDayNum]);
			m_yValues.add(new double[LastDayNum]);
			m_xValues.add(new double[NextDayNum]);
			m_yValues.add(new double[NextDayNum]);
		}else
		{
			// Without any study history the past and future series become a single point at (0,
			// 0), so buildDataset still finds arrays at indexes 0 and 1.
			m_xValues.add(new double[]{0});
			m_yValues.add(new double[]{0});
			m_xValues.add(new double[]{0});
			m_yValues.add(new double[]{0});
		}
		
		// Ebbinghaus forget curve without any review, from 13 days ago to 13 days later
		double MinX = -13;
		// The reference curve has 27 points at x = -13 through 13, one y value per x, with 100 at
		// x = -13.
		m_xValues.add(new double[]{MinX, MinX + 1, MinX + 2, MinX + 3, MinX + 4, MinX + 5, MinX + 6, MinX + 7, MinX + 8,
				MinX + 9, MinX + 10, MinX + 11, MinX + 12, MinX + 13, MinX + 14, MinX + 15, MinX + 16, MinX + 17,
				MinX + 18, MinX + 19, MinX + 20, MinX + 21, MinX + 22, MinX + 23, MinX + 24, MinX + 25, MinX + 26});
		m_yValues.add(new double[]{100, 33.7, 27.8, 27, 26.4, 25.9, 25.25, 24.61, 23.98, 23.36, 22.75, 22.15, 21.56,
				20.98, 20.98, 20.58, 20.58, 20.58, 20.38, 20.38, 20.28, 20.28, 20.28, 20.18, 20.18, 20.1, 20.1});
			for (int i = 0; i < LastDayNum; i++)
			{
				long tempdayseconds = LastEffectiveDaysSeconds.get(i);		
				// Places the last collected day at x = 0, for example 5 days give x = -4, -3, -2,
				// -1, 0, which matches GetTodayXValue.
				m_xValues.get(0)[i] = i - LastDayNum + 1;	
				if (i == LastDayNum - 1)
				{
					// The final day, at x = 0, is counted with the today-specific query and every
					// earlier day with the stored query.
					m_yValues.get(0)[i] = pCommon.m_DBHelper.GetTodayForgetWordsCount(tempdayseconds);
				}
				else
				{
					m_yValues.get(0)[i] = pCommon.m_DBHelper.GetForgetWordsCount(tempdayseconds);
				}
			}
			
			int AllStudyWordsCount = pCommon.m_DBHelper.GetAllStudyWordsCount();
			// Forcing 1 keeps the division below from dividing by zero when nothing has been
			// studied yet.
			if (AllStudyWordsCount == 0) AllStudyWordsCount = 1;
			for (int i = 0; i < NextDayNum; i++)
			{
				long tempdayseconds = Next14DaySeconds[i];			
				m_xValues.get(1)[i] = i;	
				if (i != 0)
				{
					double tempforgetcount = pCommon.m_DBHelper.GetFutureForgetWordsCount(tempdayseconds);
					// Converts a forget count into a percent, for example 25 forgotten out of 100
					// studied gives 100 * (1 - 0.8 * 0.25) = 80.
					m_yValues.get(1)[i] = 100 * ( 1 - 0.8 * tempforgetcount / AllStudyWordsCount );
				}
				else
				{
					// At x = 0 the future series uses the same today query as the past series, so
					// both lines meet at today.
					m_yValues.get(1)[i] = pCommon.m_DBHelper.GetTodayForgetWordsCount(tempdayseconds);
				}
			}
			pCommon.m_DBHelper.SetTransactionSuccessful();
		} catch (MyException.MyDBException e) 
		{
			// Rethrows so GetChartView can log the error and return null; the finally block still
			// ends the transaction.
			throw e;
		}
		finally
		{
			pCommon.m_DBHelper.EndTransaction();
		}
	}
	
	/**
	 * Asks the helper to recount the forget log for each day in the last 14 day list except its
	 * final entry. Days before the first study day are skipped, and any exception is logged rather
	 * than thrown, with the transaction left unmarked as successful.
	 */
	public static void ReCountForgetLog(Context context)
	{
		ProjectCommon pCommon = ProjectCommon.shared(context);
		long Last14DaysSeconds[] = pCommon.GetLastDaySeconds(14);
		int DaysNum = Last14DaysSeconds.length;
		pCommon.m_DBHelper.BeginTransaction();
		try
		{
		long FirstDaySeconds = pCommon.m_DBHelper.GetFirstStudyDay();
			for (int i = 0; i < DaysNum - 1; i++)
			{
				if (Last14DaysSeconds[i] >= FirstDaySeconds) // Skip days before the first study day
				{
					pCommon.m_DBHelper.ReCountForgetLog(Last14DaysSeconds[i]);
				}
			}
			pCommon.m_DBHelper.SetTransactionSuccessful();
		}catch (Exception e) 
		{
			MyLog.ExceptionLog(e);
		}
		finally
		{
			pCommon.m_DBHelper.EndTransaction();
		}
	}
	
	public View GetChartView()
	{
		try 
		{
			// Any failure in InitData gives a null view, so callers must handle null.
			InitData(m_MyContext);
		} catch (Exception e) 
		{
			MyLog.ExceptionLog(e);
			return null;
		}
		XYMultipleSeriesDataset dataset = buildDataset();
		XYMultipleSeriesRenderer renderer = buildRenderer();
		double MinX = GetMinXValue();
		double MaxX = GetMaxXValue();
		double MinY = GetMinYValue();
		double MaxY = GetMaxYValue();
		// The visible x range is fixed at 4 to 13, while panning reaches 6 days past the outermost
		// points; the y top adds one sixth of headroom, for example 100 becomes about 116.7.
		setChartSettings(renderer, m_TopTitle, m_XTitle, m_YTitle, 4, 13, MinY, MaxY + MaxY / 6, MinX - 6, MaxX + 6, Color.BLACK, Color.BLACK);		
		View view = ChartFactory.getLineChartView(m_MyContext, dataset, renderer);
		return view;
	}
	
	protected double GetMaxYValue()
	{
		// Starting from 0 means the result is never below 0, and GetMinYValue likewise never
		// returns above 0; the two x scans below behave the same way.
		double MaxY = 0;
		for (int i = 0; i < m_yValues.size(); i++)
		{
			for (int k = 0; k < m_yValues.get(i).length; k++)
			{
				if (m_yValues.get(i)[k] > MaxY)
				{
					MaxY = m_yValues.get(i)[k];
				}
			}
		}
		return MaxY;
	}

	protected double GetMinYValue()
	{
		double MinY = 0;
		for (int i = 0; i < m_yValues.size(); i++)
		{
			for (int k = 0; k < m_yValues.get(i).length; k++)
			{
				if (m_yValues.get(i)[k] < MinY)
				{
					MinY = m_yValues.get(i)[k];
				}
			}
		}
		return MinY;
	}
	
	protected double GetTodayXValue()
	{
		// Today is always x = 0, because InitData ends the past series there and starts the future
		// series there.
		return 0;
	}
	
	protected double GetMaxXValue()
	{
		double MaxX = 0;
		for (int i = 0; i < m_xValues.size(); i++)
		{
			for (int k = 0; k < m_xValues.get(i).length; k++)
			{
				if (m_xValues.get(i)[k] > MaxX)
				{
					MaxX = m_xValues.get(i)[k];
				}
			}
		}
		return MaxX;
	}

	protected double GetMinXValue()
	{
		double MinX = 0;
		for (int i = 0; i < m_xValues.size(); i++)
		{
			for (int k = 0; k < m_xValues.get(i).length; k++)
			{
				if (m_xValues.get(i)[k] < MinX)
				{
					MinX = m_xValues.get(i)[k];
				}
			}
		}
		return MinX;
	}
	
	protected XYMultipleSeriesDataset buildDataset() 
	{
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// Loops over the three titles and reads the list entries at the same index, so InitData
		// must have added at least three arrays to each list.
		int length = m_ChartTitles.length;
		for (int i = 0; i < length; i++) 
		{
			XYSeries series = new XYSeries(m_ChartTitles[i]);
			double[] xV = m_xValues.get(i);
			double[] yV = m_yValues.get(i);
			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) 
			{
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	protected XYMultipleSeriesRenderer buildRenderer() 
	{
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int length = m_Colors.length;
		for (int i = 0; i < length; i++) 
		{
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(m_Colors[i]);
			r.setPointStyle(m_PointStyles[i]);
			r.setFillPoints(true);
			renderer.addSeriesRenderer(r);
		}
		double MinX = GetMinXValue();
		double MaxX = GetMaxXValue();
		double TodayX = GetTodayXValue();
		// Adds one label for each whole x from the smallest to the largest value, for example -13
		// to 13 when the reference curve is present.
		for (double i = MinX; i <= MaxX; i++)
		{
			// dist is positive for past days and negative for future days; 0, 1 and 2 away get
			// fixed words, and larger distances get the day count plus a past or future suffix.
			int dist = (int)(TodayX - i);
			if (dist == 0)
			{
				renderer.addXTextLabel(i, "今天");
			}
			else if (dist > 0)
			{
				if (dist == 1)
				{
					renderer.addXTextLabel(i, "昨天");
				}
				else if (dist == 2)
				{
					renderer.addXTextLabel(i, "前天");
				}
				else
				{
					renderer.addXTextLabel(i, dist + "天前");
				}
			}
			else /* dist < 0 */
			{
				dist = Math.abs(dist);
				if (dist == 1)
				{
					renderer.addXTextLabel(i, "明天");
				}
				else if (dist == 2)
				{
					renderer.addXTextLabel(i, "后天");
				}
				else
				{
					renderer.addXTextLabel(i, dist + "天后");
				}
			}
		}		
		for (int i = 0; i < m_yLabels.length; i++)
		{			
			// Each y position is labeled with its value followed by a percent sign, for example 50
			// becomes "50.0%".
			renderer.addYTextLabel(m_yLabels[i], m_yLabels[i] + "%");
		}
		return renderer;
	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String topTitle, String xTitle,
			String yTitle, double xMin, double xMax, double yMin, double yMax, double xPanMin, double xPanMax,
			int axesColor, int labelsColor) 
	{
		renderer.setChartTitle(topTitle); // Chart Title
		renderer.setXTitle(xTitle); // X Axis Title
		renderer.setYTitle(yTitle); // Y Axis Title
		renderer.setXAxisMin(xMin); // X Axis Min
		renderer.setXAxisMax(xMax); // X Axis Max
		renderer.setYAxisMin(yMin); // Y Axis Min
		// When the computed top does not exceed the bottom, as when every value is 0, the top
		// becomes bottom + 1 so the axis keeps a nonzero span.
		renderer.setYAxisMax(yMax <= yMin ? yMin + 1 : yMax); // Y Axis Max
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		renderer.setMargins(new int[] {15, ProjectCommon.shared(m_MyContext).dip2px(41), ProjectCommon.shared(m_MyContext).dip2px(40), 15});
		renderer.setShowGrid(true);
		// Panning is allowed only along x and zooming only along y; the pan limits below bound how
		// far x can scroll.
		renderer.setPanEnabled(true, false);
		// Zero automatic x and y labels leaves only the custom text labels added in buildRenderer.
		renderer.setXLabels(0);
		renderer.setShowCustomTextGrid(true);
		renderer.setYLabels(0);
		renderer.setPointSize(3); // This setting for LineChart
		renderer.setLabelsTextSize(ProjectCommon.shared(m_MyContext).sp2px(12));
		renderer.setXLabelsAngle(45);
		renderer.setPanLimits(new double[]{xPanMin, xPanMax, yMin, yMax});
		renderer.setMarginsColor(Color.WHITE); // Set Margin Backgroud Color
		renderer.setBackgroundColor(Color.TRANSPARENT); // Set Backgroud Color
		renderer.setApplyBackgroundColor(true);
		renderer.setZoomEnabled(false, true);
		renderer.setXLabelsAlign(Paint.Align.LEFT);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setLegendTextSize(ProjectCommon.shared(m_MyContext).sp2px(12));
	}
}
