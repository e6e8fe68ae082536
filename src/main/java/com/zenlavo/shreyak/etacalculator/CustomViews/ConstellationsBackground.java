/*
 * Draws an animated background of dots that drift across the view, bounce off its edges, and are
 * joined by lines when two lie close together. On the first draw, doInitiate places sixteen
 * particles on grid points spaced at ninths of the canvas and sets the line distance from the
 * canvas height. Each onDraw call then draws every particle and moves it by its speed times its
 * posZ factor. It also turns the particle back inward at an edge, draws lines to nearby particles,
 * and calls invalidate so the frame repeats. Particle speeds come from the outer view's
 * speed_of_particles field when each particle is built.
 */
package com.zenlavo.shreyak.etacalculator.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.zenlavo.shreyak.etacalculator.R;

import java.util.ArrayList;
import java.util.List;

public class ConstellationsBackground extends View {

    /**
     * Overall speed scale. Each particle splits it between its x and y components, and it is read
     * only when particles are constructed in doInitiate.
     */
    float speed_of_particles = 0.5f;
    List<FloatingParticle> all_particles = new ArrayList<>();
    /**
     * doInitiate replaces this with two ninths of the canvas height before any line is tested in
     * onDraw.
     */
    private float draw_line_distance = 207;
    Context mContext;

    public ConstellationsBackground(Context context) {
        super(context);
        mContext = context;
    }

    public ConstellationsBackground(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ConstellationsBackground(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Builds particles only when the list is empty, so the layout comes from the first canvas size
     * drawn and later size changes keep the same positions. The divisions by 9 are integer
     * divisions done before the float conversion: a 1000-pixel height gives 111, so the line
     * distance becomes 222.
     */
    private void doInitiate(int arg_canvas_height, int arg_canvas_width){
        if(all_particles==null || all_particles.size() == 0){
            all_particles = new ArrayList<>();

            float height_upon_nine = arg_canvas_height / 9;
            float width_upon_nine = arg_canvas_width / 9;
            float speed_y_comp = height_upon_nine / 2.0f;
            float speed_x_comp = width_upon_nine / 2.0f;

            draw_line_distance = 2 * height_upon_nine ;

            // Arguments are x, y, a posZ factor that scales each step, the share of speed given to
            // x, and whether the x and y speeds start negative. Every position lies on a grid
            // point between one and eight ninths of each side.
            all_particles.add(new FloatingParticle(1.0f * width_upon_nine, 5.0f * height_upon_nine, 1.0f, 0.1f, false, false));
            all_particles.add(new FloatingParticle(2.0f * width_upon_nine, 6.0f * height_upon_nine, 1.5f, 0.2f, false, true));
            all_particles.add(new FloatingParticle(3.0f * width_upon_nine, 7.0f * height_upon_nine, 1.0f, 0.3f, true, false));
            all_particles.add(new FloatingParticle(4.0f * width_upon_nine, 8.0f * height_upon_nine, 1.5f, 0.4f, true, true));
            all_particles.add(new FloatingParticle(5.0f * width_upon_nine, 4.0f * height_upon_nine, 1.0f, 0.5f, false, false));
            all_particles.add(new FloatingParticle(6.0f * width_upon_nine, 3.0f * height_upon_nine, 1.5f, 0.6f, false, true));
            all_particles.add(new FloatingParticle(7.0f * width_upon_nine, 2.0f * height_upon_nine, 2.0f, 0.7f, true, false));
            all_particles.add(new FloatingParticle(8.0f * width_upon_nine, 1.0f * height_upon_nine, 1.0f, 0.8f, true, true));

            all_particles.add(new FloatingParticle(1.0f * width_upon_nine, 4.0f * height_upon_nine, 1.5f, 0.9f, false, false));
            all_particles.add(new FloatingParticle(2.0f * width_upon_nine, 3.0f * height_upon_nine, 1.0f, 0.1f, false, true));
            all_particles.add(new FloatingParticle(3.0f * width_upon_nine, 2.0f * height_upon_nine, 1.5f, 0.2f, true, false));
            all_particles.add(new FloatingParticle(4.0f * width_upon_nine, 1.0f * height_upon_nine, 1.0f, 0.3f, true, true));

            all_particles.add(new FloatingParticle(5.0f * width_upon_nine, 8.0f * height_upon_nine, 1.5f, 0.9f, false, false));
            all_particles.add(new FloatingParticle(6.0f * width_upon_nine, 7.0f * height_upon_nine, 1.0f, 0.1f, false, true));
            all_particles.add(new FloatingParticle(7.0f * width_upon_nine, 6.0f * height_upon_nine, 1.0f, 0.2f, true, false));
            all_particles.add(new FloatingParticle(8.0f * width_upon_nine, 5.0f * height_upon_nine, 2.0f, 0.3f, true, true));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Particles are built here because the canvas size is only available at draw time.
        doInitiate(canvas.getHeight(), canvas.getWidth());

        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);

        // The same paint and colour serve both the dots and the connecting lines.
        p.setColor(ContextCompat.getColor(mContext, R.color.colorDarkBkgLight));


        for (int i = 0; i < all_particles.size(); i++) {

            // Each dot is a circle of radius 7 drawn before the particle moves, so the lines drawn
            // below use the moved position.
            canvas.drawCircle(all_particles.get(i).getPosX(), all_particles.get(i).getPosY(), 7, p);
            // Each step is speed times posZ: speedX 0.05 with posZ 1.5 moves the particle 0.075
            // pixels per frame in x.
            all_particles.get(i).setPosX(all_particles.get(i).getPosX()
                    + all_particles.get(i).getSpeedX() * all_particles.get(i).getPosZ());
            all_particles.get(i).setPosY(all_particles.get(i).getPosY()
                    + all_particles.get(i).getSpeedY() * all_particles.get(i).getPosZ());

            // The speed sign is set from the position rather than toggled, so a particle that
            // stays past an edge for several frames keeps heading back inward.
            if (all_particles.get(i).getPosX() > canvas.getWidth()) {
                all_particles.get(i).setSpeedX(-Math.abs(all_particles.get(i).getSpeedX()));
            } else if (all_particles.get(i).getPosX() < 0) {
                all_particles.get(i).setSpeedX(Math.abs(all_particles.get(i).getSpeedX()));
            }

            if (all_particles.get(i).getPosY() > canvas.getHeight()) {
                all_particles.get(i).setSpeedY(-Math.abs(all_particles.get(i).getSpeedY()));
            } else if (all_particles.get(i).getPosY() < 0) {
                all_particles.get(i).setSpeedY(Math.abs(all_particles.get(i).getSpeedY()));
            }

            // Compares particle i with those from index i onward, so each pair is tested once. A
            // pair is joined when both its x gap and y gap are under draw_line_distance, which is
            // a square test rather than a true distance.
            for (int j = i; j < all_particles.size(); j++) {

                if ((Math.abs(all_particles.get(i).getPosX() - all_particles.get(j).getPosX()) < draw_line_distance)
                        && Math.abs(all_particles.get(i).getPosY() - all_particles.get(j).getPosY()) < draw_line_distance) {
                    canvas.drawLine(all_particles.get(i).getPosX(), all_particles.get(i).getPosY(), all_particles.get(j).getPosX(), all_particles.get(j).getPosY(), p);

                }
            }

        }

        // Requests another draw immediately, which keeps the animation running frame after frame
        // while the view is shown.
        invalidate();
    }

    /**
     * Holds one particle's position, posZ step factor and velocity. As an inner class it reads the
     * outer view's speed_of_particles.
     */
    class FloatingParticle {
        float posX, posY, posZ;
        float speedX, speedY;

        FloatingParticle(float arg_posX, float arg_posY, float arg_posZ, float arg_speedXcomponent, boolean Xnegative, boolean Ynegative) {
            posX = arg_posX;
            posY = arg_posY;
            posZ = arg_posZ;

            // Splits the speed between the axes. With speed_of_particles 0.5 and a component of
            // 0.3, speedX is 0.15 and speedY is 0.35 before the sign flags apply.
            speedX = speed_of_particles * arg_speedXcomponent;
            speedY = speed_of_particles * (1.0f - arg_speedXcomponent);

            if (Xnegative)
                speedX = -speedX;
            if (Ynegative)
                speedY = -speedY;

        }

        public float getPosX() {
            return posX;
        }

        public void setPosX(float posX) {
            this.posX = posX;
        }

        public float getPosY() {
            return posY;
        }

        public void setPosY(float posY) {
            this.posY = posY;
        }

        public float getPosZ() {
            return posZ;
        }

        public void setPosZ(float posZ) {
            this.posZ = posZ;
        }

        public float getSpeedX() {
            return speedX;
        }

        public void setSpeedX(float speedX) {
            this.speedX = speedX;
        }

        public float getSpeedY() {
            return speedY;
        }

        public void setSpeedY(float speedY) {
            this.speedY = speedY;
        }
    }
}
