/*
 * Draws a fixed two-series AChartEngine line chart that compares pressure over 16 days, with x
 * values 0 to 15 shown under day labels. InitData loads hard-coded arrays with no database access;
 * buildDataset and buildRenderer then read them, and GetChartView runs the steps in that order and
 * applies axis, pan and label settings.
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

import tool.com.MyLog;
import tool.com.ProjectCommon;

public class DailyPressureChart 
{
	// Declare and initial chart properties  	
	private String m_TopTitle = "";
	private String m_XTitle = ""; 
	private String m_YTitle = "";	
	/**
	 * Titles, m_Colors, m_PointStyles and the x/y list entries are matched by index, so each needs
	 * at least two entries in the same order.
	 */
	private String[] m_ChartTitles = {"使用《完美规划》的压力曲线(因人而异)", "采用第1,2,4,7,15天记忆方法的压力曲线"};
	private int[] m_Colors = new int[]{Color.RED, Color.BLUE};
	private PointStyle[] m_PointStyles = new PointStyle[]{PointStyle.DIAMOND, PointStyle.CIRCLE};
	private List<double[]> m_xValues = new ArrayList<double[]>();
	private List<double[]> m_yValues = new ArrayList<double[]>();
	/**
	 * Label i is drawn at x = i, so its 16 entries line up with the x values 0 to 15.
	 */
	private String[] m_xLabels;
	private Context m_MyContext;
	
	public DailyPressureChart(Context context)
	{
		m_MyContext = context;
	}
	
	public void InitData(Context context)
	{
		// Clearing keeps repeated GetChartView calls from appending the same series again.
		m_xValues.clear();
		m_yValues.clear();
		m_xLabels = new String[]{"第1天", "第2天", "第3天", "第4天", "第5天", "第6天", "第7天", "第8天", "第9天", "第10天", "第11天", "第12天", "第13天", "第14天", "第15天", "第16天"};
		m_xValues.add(new double[]{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15});
		// Both series share the x values 0 to 15, and each y array has one value per x.
		m_yValues.add(new double[]{50,70,85,105,110,115,135,135,150,155,155,155,160,160,175,178});
		m_xValues.add(new double[]{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15});
		m_yValues.add(new double[]{50,100,150,150,200,200,200,250,250,250,250,250,250,250,250,300});
	}
	
	public View GetChartView()
	{
		try 
		{
			// InitData declares no checked exception, so this catch only handles runtime errors,
			// which log and return a null view.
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
		// With x values 0 to 15 and a top y of 300, the view first shows x 5 to 16 and y 0 to 350,
		// and panning reaches x -6 to 21.
		setChartSettings(renderer, m_TopTitle, m_XTitle, m_YTitle, MaxX - 10, MaxX + 1, MinY, MaxY + MaxY / 6, MinX - 6, MaxX + 6, Color.BLACK, Color.BLACK);
		View view = ChartFactory.getLineChartView(m_MyContext, dataset, renderer);
		return view;
	}
	
	protected double GetMaxYValue()
	{
		// Starting from 0 keeps 0 inside the range, so the maximum is never below 0 and
		// GetMinYValue never returns above 0.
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
		// Returns the last x of the first series, which is 15 with the data from InitData; it
		// throws if that list is empty.
		return this.m_xValues.get(0)[this.m_xValues.get(0).length - 1];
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
		// Reads list entries 0 and 1 by title index, so InitData must have added both before this
		// runs.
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
				
		// Uses the loop index as the x position, which works because the x values are exactly 0 to
		// 15.
		for (int i = 0; i < m_xLabels.length; i++)
		{
			renderer.addXTextLabel(i, m_xLabels[i]);
		}			
		return renderer;
	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String topTitle, String xTitle,
			String yTitle, double xMin, double xMax, double yMin, double yMax, double xPanMin, double xPanMax,
			int axesColor, int labelsColor) 
	{
		renderer.setChartTitle(topTitle); // Chart Title
		renderer.setMarginsColor(Color.WHITE); // Set Margin Backgroud Color
		renderer.setBackgroundColor(Color.TRANSPARENT); // Set Backgroud Color
		renderer.setApplyBackgroundColor(true);
		renderer.setZoomEnabled(false, true);
		renderer.setXTitle(xTitle); // X Axis Title
		renderer.setYTitle(yTitle); // Y Axis Title
		renderer.setXAxisMin(xMin); // X Axis Min
		renderer.setXAxisMax(xMax); // X Axis Max
		renderer.setYAxisMin(yMin); // Y Axis Min
		// Keeps a nonzero y span if the computed top does not exceed the bottom, by using bottom +
		// 1.
		renderer.setYAxisMax(yMax <= yMin ? yMin + 1 : yMax); // Y Axis Max
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		renderer.setMargins(new int[] {15, ProjectCommon.shared(m_MyContext).dip2px(35), ProjectCommon.shared(m_MyContext).dip2px(40), 15});
		renderer.setShowGrid(true);
		renderer.setPanEnabled(true, false);
		// No automatic x labels leaves only the day text labels, while 10 automatic y labels give
		// numeric values because no custom y labels are set.
		renderer.setXLabels(0);
		renderer.setShowCustomTextGrid(true);
		renderer.setYLabels(10);
		renderer.setPointSize(3); // This setting for LineChart
		renderer.setLabelsTextSize(ProjectCommon.shared(m_MyContext).sp2px(12));
		renderer.setXLabelsAngle(45);
		renderer.setPanLimits(new double[]{xPanMin, xPanMax, yMin, yMax});
		renderer.setXLabelsAlign(Paint.Align.LEFT);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setLegendTextSize(ProjectCommon.shared(m_MyContext).sp2px(12));
	}
}
