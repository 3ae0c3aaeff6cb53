/*
 * Draws two horizontal and two vertical black lines, one pixel wide, that split the view into a
 * three-by-three grid with no outer border. Every constructor calls initView, so the anti-aliased
 * stroke paint exists before onDraw runs.
 */
package com.rs.account.ben.ui.translate

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.rs.account.ben.R

class GridView :View {

    var paint:Paint?=null

    constructor(context: Context):super(context){
        initView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet?):super(context,attributeSet){
        initView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int):super(context,attributeSet,defStyleAttr){
        initView(context)
    }

    private fun initView(context: Context){
        paint=Paint()
        paint?.isAntiAlias=true
        paint?.style=Paint.Style.STROKE
        paint?.strokeWidth=1f
        // Resolves the color resource without a theme.
        paint?.color=context.resources.getColor(R.color.black)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // cells is the number of cells per side; lines fall at 1/3 and 2/3 of each dimension, e.g.
        // height 300 gives y = 100 and 200.
        val cells=3

        for (j in 0 until  2){
            canvas?.drawLine(0f,(j+1)/(cells*1f)*height, width*1f,(j+1)/(cells*1f)*height,paint!!)
        }

        // Vertical lines fall at one third and two thirds of the width and span the full height;
        // for example, width 300 gives x = 100 and 200.
        for (j in 0 until  2){
            canvas?.drawLine(width*((j+1)/(cells*1f))  ,0f,width*((j+1)/(cells*1f)),height*1f,paint!!)
        }
    }
}
