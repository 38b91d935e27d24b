package cydara.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * Overlay with the file letters and rank numbers of a wooden board, placed at its corner. Its
 * facing follows the board's orientation so the labels read from white's side.
 */
public class BoardWoodAnnotationBlock extends HorizontalDirectionalBlock {
    /**
     * Every annotation block starts facing north until its state is changed.
     */
    public BoardWoodAnnotationBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(0.5F, 1.0F)
                .m_60918_(SoundType.f_56736_)
                .m_60955_());
        m_49959_(this.f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    /**
     * The facing property must be declared here, or the default state set in the constructor could
     * not carry it.
     */
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }
}
