/*
 * Draws a speed dial as a Swing component. It paints an arc whose sweep in degrees comes from the
 * digits in type, a filled share and a red needle for the current value, minor and labelled ticks
 * up to to, and the value with its unit below the centre. The setters only store values and
 * everything is computed again on each paint, so a change shows after a repaint.
 */
package com.ralretra.velocimetry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * 测速仪表盘：从 0 到 setTo 的圆环（类型 ring250 为 250 度），刻度、指针和当前速率
 */
public class TestSpeed extends JComponent
{

    private static final long serialVersionUID = 1L;

    /**
     * Spacing between labelled ticks, in dial units; 0 or less draws none.
     */
    private double major = 1;

    /**
     * Spacing between unlabelled ticks; the default 0 draws none.
     */
    private double minor = 0;

    private double to = 10;

    private String type = "ring250";

    private String unit = "";

    /**
     * Kept as text and parsed on every paint, so it must be a number.
     */
    private String value = "0";

    public void setMajor(double major)
    {
        this.major = major;
    }

    public void setMinor(double minor)
    {
        this.minor = minor;
    }

    public void setTo(double to)
    {
        this.to = to;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    protected void paintComponent(Graphics g)
    {
        // Works on a copy, so the hints, strokes and fonts set here stay off the caller's
        // Graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // 圆环的度数，两端对称地留在下方
        int sweep = Integer.parseInt(type.replaceAll("\\D", ""));
        // Java arc angles run counterclockwise from 3 o'clock, and the arc is drawn clockwise from
        // here, centred on the top: 250 starts at 215 and ends at -35.
        double startAngle = 90 + sweep / 2.0;
        // How far below the centre the arc ends reach, as a fraction of the radius: 250 gives
        // -cos(125°) ≈ 0.574, and a sweep of 180 or less gives 0.
        double bottom = Math.max(0, -Math.cos(Math.toRadians(sweep / 2.0)));
        // The radius fits the width less 24 and the height less 20 spread over (1 + bottom) radii;
        // for example, 300 x 200 gives min(138, 180/1.574 ≈ 114) = 114.
        int r = (int) Math.min((getWidth() - 24) / 2.0,
                (getHeight() - 20) / (1 + bottom));
        int cx = getWidth() / 2;
        int cy = 10 + r;

        g2.setStroke(new BasicStroke(8));
        g2.setColor(new Color(210, 220, 235));
        g2.drawArc(cx - r, cy - r, 2 * r, 2 * r, (int) startAngle, -sweep);
        double current = Double.parseDouble(value);
        g2.setColor(new Color(0, 100, 253));
        // A negative extent draws clockwise. The share is capped at 1, so a value past to fills
        // the arc; value 2 of 10 on 250 degrees gives -50.
        g2.drawArc(cx - r, cy - r, 2 * r, 2 * r, (int) startAngle,
                (int) -Math.round(sweep * Math.min(current / to, 1)));

        g2.setStroke(new BasicStroke(1));
        g2.setColor(Color.DARK_GRAY);
        if (minor > 0)
        {
            // The 1e-9 keeps the tick at to when rounding puts i * minor just above it; for
            // example, 3 * 0.1 is 0.30000000000000004.
            for (int i = 0; i * minor <= to + 1e-9; i++)
            {
                drawTick(g2, cx, cy, angle(startAngle, sweep, i * minor), r - 9, r - 4);
            }
        }
        g2.setFont(new Font("Dialog", Font.PLAIN, 9));
        FontMetrics fm = g2.getFontMetrics();
        for (int i = 0; major > 0 && i * major <= to + 1e-9; i++)
        {
            double a = angle(startAngle, sweep, i * major);
            drawTick(g2, cx, cy, a, r - 13, r - 4);
            double v = i * major;
            // Whole values print without decimals, so 2.0 prints as "2"; other values are rounded
            // to two places, so 0.125 prints as 0.13.
            String label = v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
            // Labels sit 22 pixels inside the arc, centred by half the text width and half the
            // ascent. y is subtracted because screen y grows downward.
            int lx = (int) (cx + (r - 22) * Math.cos(a)) - fm.stringWidth(label) / 2;
            int ly = (int) (cy - (r - 22) * Math.sin(a)) + fm.getAscent() / 2;
            g2.drawString(label, lx, ly);
        }

        double needle = angle(startAngle, sweep, Math.min(current, to));
        g2.setColor(Color.RED);
        g2.setStroke(new BasicStroke(2));
        g2.drawLine(cx, cy, (int) (cx + (r - 16) * Math.cos(needle)),
                (int) (cy - (r - 16) * Math.sin(needle)));
        g2.fillOval(cx - 4, cy - 4, 8, 8);

        g2.setFont(new Font("Dialog", Font.BOLD, 13));
        String text = value + " " + unit;
        g2.drawString(text, cx - g2.getFontMetrics().stringWidth(text) / 2,
                cy + r / 2);
        g2.dispose();
    }

    /**
     * 刻度值在圆环上的角度（弧度）
     */
    private double angle(double startAngle, int sweep, double v)
    {
        // Value v lies at startAngle - sweep * v / to degrees; for example, 5 of 10 on 250 degrees
        // gives 215 - 125 = 90, straight up.
        return Math.toRadians(startAngle - sweep * v / to);
    }

    private void drawTick(Graphics2D g2, int cx, int cy, double a, int from, int to)
    {
        g2.drawLine((int) (cx + from * Math.cos(a)), (int) (cy - from * Math.sin(a)),
                (int) (cx + to * Math.cos(a)), (int) (cy - to * Math.sin(a)));
    }
}
