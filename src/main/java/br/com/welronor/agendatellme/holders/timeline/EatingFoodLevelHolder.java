/*
 * Binds one food item and its consumption level into a list row. The level, from 0 to 5, selects a
 * label, a rounded background drawable and a text color through three parallel switches, so adding
 * a level means extending all three.
 */
package br.com.welronor.agendatellme.holders.timeline;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.FoodLevel;

public class EatingFoodLevelHolder extends RecyclerView.ViewHolder {

    private final TextView textFoodMenu;
    private final TextView textQuantity;

    public EatingFoodLevelHolder(View itemView) {
        super(itemView);

        textFoodMenu = itemView.findViewById(R.id.text_food_menu);
        textQuantity = itemView.findViewById(R.id.text_quantity);
    }

    public void bind(Context context, FoodLevel foodLevel) {

        textFoodMenu.setText(foodLevel.foodName);

        int consumptionLevel = foodLevel.consumptionLevel;

        textQuantity.setBackgroundResource(getShape(consumptionLevel));

        int textColor = getTextColor(foodLevel.consumptionLevel);
        textQuantity.setTextColor(ContextCompat.getColor(context, textColor));

        textQuantity.setText(getConsumptionLevelDescription(context, consumptionLevel));
    }

    /**
     * Each level maps to one string resource; for example, 1 gives eating_ate_little. A level
     * outside 0–5 matches no case and returns an empty string.
     */
    private String getConsumptionLevelDescription(Context context, int consumptionLevel) {

        String result = "";

        switch (consumptionLevel) {
            case 0: result = context.getString(R.string.eating_dont_ate); break;
            case 1: result = context.getString(R.string.eating_ate_little); break;
            case 2: result = context.getString(R.string.eating_ate_enough); break;
            case 3: result = context.getString(R.string.eating_ate_all); break;
            case 4: result = context.getString(R.string.eating_repeat_ate); break;
            case 5: result = context.getString(R.string.experimented); break;
        }
        return result;
    }

    /**
     * Follows the same 0–5 order as the label switch; for example, 3 gives bg_round_blue. An
     * unknown level returns 0, and setBackgroundResource(0) removes the background.
     */
    private int getShape(int consumptionLevel) {
        int result = 0;
        switch (consumptionLevel) {
            case 0: result = R.drawable.bg_round_red; break;
            case 1: result = R.drawable.bg_round_yellow; break;
            case 2: result = R.drawable.bg_round_green; break;
            case 3: result = R.drawable.bg_round_blue; break;
            case 4: result = R.drawable.bg_round_salmon; break;
            case 5: result = R.drawable.bg_round_blue_tiffany; break;
        }
        return result;
    }

    /**
     * Every level gets white text except 1, whose yellow background gets black text. The returned
     * framework color id is resolved to an actual color by ContextCompat in bind.
     */
    private int getTextColor(int consumptionLevel) {
        int result = android.R.color.white;

        if (consumptionLevel == 1) {
            result = android.R.color.black;
        }
        return result;
    }

}
